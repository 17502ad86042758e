/* Stand-in for the IDE's com.intellij.codeInsight.daemon.impl.EditorTrackerListener: only the members the plug-in calls. */
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.util.messages.Topic;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Hears the set of editors shown in a project's focused window changing; published on the project message bus. */
public interface EditorTrackerListener {
    Topic<EditorTrackerListener> TOPIC = new Topic<>(EditorTrackerListener.class, Topic.BroadcastDirection.NONE);

    default void activeEditorsChanged(@NotNull List<? extends Editor> activeEditors) {
    }
}
