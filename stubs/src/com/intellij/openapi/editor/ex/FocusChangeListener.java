/* Stand-in for the IDE's com.intellij.openapi.editor.ex.FocusChangeListener: only the members the plug-in calls. */
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

/** Hears an editor gaining or losing keyboard focus. */
public interface FocusChangeListener {
    default void focusGained(@NotNull Editor editor) {
    }

    default void focusLost(@NotNull Editor editor) {
    }
}
