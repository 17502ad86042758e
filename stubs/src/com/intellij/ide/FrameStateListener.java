/* Stand-in for the IDE's com.intellij.ide.FrameStateListener: only the members the plug-in calls. */
package com.intellij.ide;

import com.intellij.util.messages.Topic;

/** Hears the IDE's frames becoming active or inactive; published on the application message bus. */
public interface FrameStateListener {
    Topic<FrameStateListener> TOPIC = new Topic<>(FrameStateListener.class);

    /** An IDE frame became the active window, coming from another application. */
    default void onFrameActivated() {
    }

    /** No IDE frame is the active window any more. */
    default void onFrameDeactivated() {
    }
}
