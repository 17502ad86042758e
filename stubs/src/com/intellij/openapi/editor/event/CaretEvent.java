/* Stand-in for the IDE's com.intellij.openapi.editor.event.CaretEvent: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A caret moved from one logical position to another; the source is the caret's editor. */
public class CaretEvent extends EventObject {
    private final Caret caret;
    private final LogicalPosition oldPosition;
    private final LogicalPosition newPosition;

    public CaretEvent(@NotNull Caret caret, @NotNull LogicalPosition oldPosition, @NotNull LogicalPosition newPosition) {
        super(caret.getEditor());
        this.caret = caret;
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
    }

    public @NotNull Editor getEditor() {
        return (Editor) getSource();
    }

    public @Nullable Caret getCaret() {
        return caret;
    }

    public @NotNull LogicalPosition getOldPosition() {
        return oldPosition;
    }

    public @NotNull LogicalPosition getNewPosition() {
        return newPosition;
    }
}
