/* Stand-in for the IDE's com.intellij.openapi.editor.event.EditorMouseListener: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/** Hears mouse presses, releases and clicks in an editor. */
public interface EditorMouseListener extends EventListener {
    default void mousePressed(@NotNull EditorMouseEvent event) {
    }

    default void mouseClicked(@NotNull EditorMouseEvent event) {
    }

    default void mouseReleased(@NotNull EditorMouseEvent event) {
    }
}
