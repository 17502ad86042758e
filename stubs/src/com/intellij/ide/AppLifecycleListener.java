/* Stand-in for the IDE's com.intellij.ide.AppLifecycleListener: only the members the plug-in calls. */
package com.intellij.ide;

import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Hears the application's life events; published on the application message bus. */
public interface AppLifecycleListener {
    Topic<AppLifecycleListener> TOPIC = new Topic<>(AppLifecycleListener.class);

    /** The main IDE frame was created; commandLineArgs are the arguments the IDE was started with. */
    default void appFrameCreated(@NotNull List<String> commandLineArgs) {
    }
}
