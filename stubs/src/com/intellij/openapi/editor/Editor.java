/* Stand-in for the IDE's com.intellij.openapi.editor.Editor: only the members the plug-in calls. */
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.project.Project;

import java.awt.Point;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A text editor over a {@link Document}; the host runtime supplies the implementation. */
public interface Editor {
    @NotNull Document getDocument();

    /** The project the editor belongs to, or null for editors outside any project. */
    @Nullable Project getProject();

    boolean isDisposed();

    @NotNull CaretModel getCaretModel();

    /** The component that paints the text and receives keyboard focus. */
    @NotNull JComponent getContentComponent();

    /** Height in pixels of one visual line. */
    int getLineHeight();

    /** Point in {@link #getContentComponent()} coordinates to the visual position under it. */
    @NotNull VisualPosition xyToVisualPosition(@NotNull Point p);

    /** Top-left point, in {@link #getContentComponent()} coordinates, of a visual position. */
    @NotNull Point visualPositionToXY(@NotNull VisualPosition visible);

    @NotNull LogicalPosition visualToLogicalPosition(@NotNull VisualPosition visiblePos);

    int logicalPositionToOffset(@NotNull LogicalPosition pos);

    void addEditorMouseListener(@NotNull EditorMouseListener listener);

    void removeEditorMouseListener(@NotNull EditorMouseListener listener);
}
