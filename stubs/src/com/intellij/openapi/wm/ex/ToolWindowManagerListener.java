/* Stand-in for the IDE's com.intellij.openapi.wm.ex.ToolWindowManagerListener: only the members the plug-in calls. */
package com.intellij.openapi.wm.ex;

import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Hears tool windows of a project being registered; published on the project message bus. */
public interface ToolWindowManagerListener {
    Topic<ToolWindowManagerListener> TOPIC = new Topic<>(ToolWindowManagerListener.class, Topic.BroadcastDirection.NONE);

    /** Tool windows with these ids were registered with the manager. */
    default void toolWindowsRegistered(@NotNull List<String> ids, @NotNull ToolWindowManager toolWindowManager) {
    }
}
