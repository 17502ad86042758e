/* Stand-in for the IDE's com.intellij.openapi.editor.event.EditorMouseEvent: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import org.jetbrains.annotations.NotNull;

/** A mouse event in an editor, which is the source; the point is in the editor's content component. */
public class EditorMouseEvent extends EventObject {
    private final MouseEvent mouseEvent;

    public EditorMouseEvent(@NotNull Editor editor, @NotNull MouseEvent mouseEvent) {
        super(editor);
        this.mouseEvent = mouseEvent;
    }

    public @NotNull Editor getEditor() {
        return (Editor) getSource();
    }

    public @NotNull MouseEvent getMouseEvent() {
        return mouseEvent;
    }
}
