/* Stand-in for the IDE's com.intellij.openapi.editor.Caret: only the members the plug-in calls. */
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One caret of an editor; the host runtime supplies the implementation. */
public interface Caret {
    @NotNull Editor getEditor();

    /** Offset of the caret in the document. */
    int getOffset();

    /** Text of this caret's selection, or null when nothing is selected. */
    @Nullable String getSelectedText();

    @NotNull CaretVisualAttributes getVisualAttributes();

    void setVisualAttributes(@NotNull CaretVisualAttributes attributes);
}
