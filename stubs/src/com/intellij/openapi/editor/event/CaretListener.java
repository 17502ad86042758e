/* Stand-in for the IDE's com.intellij.openapi.editor.event.CaretListener: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

/** Hears caret moves of the carets it is added to (CaretModel.addCaretListener). */
public interface CaretListener extends EventListener {
    default void caretPositionChanged(@NotNull CaretEvent event) {
    }
}
