/* Stand-in for the IDE's com.intellij.openapi.editor.CaretModel: only the members the plug-in calls. */
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

import org.jetbrains.annotations.NotNull;

/** The carets of one editor; it fires caret events to its listeners. Supplied by the host runtime. */
public interface CaretModel {
    @NotNull Caret getPrimaryCaret();

    /** Offset of the primary caret. */
    int getOffset();

    /** Visual position of the primary caret. */
    @NotNull VisualPosition getVisualPosition();

    void addCaretListener(@NotNull CaretListener listener);

    void removeCaretListener(@NotNull CaretListener listener);
}
