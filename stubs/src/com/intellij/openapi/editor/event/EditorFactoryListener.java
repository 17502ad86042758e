/* Stand-in for the IDE's com.intellij.openapi.editor.event.EditorFactoryListener: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/** Hears editors being created and released; plug-ins declare it as the editorFactoryListener extension. */
public interface EditorFactoryListener extends EventListener {
    default void editorCreated(@NotNull EditorFactoryEvent event) {
    }

    default void editorReleased(@NotNull EditorFactoryEvent event) {
    }
}
