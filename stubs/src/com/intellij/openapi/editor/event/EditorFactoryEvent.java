/* Stand-in for the IDE's com.intellij.openapi.editor.event.EditorFactoryEvent: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;

/** An editor was created or released by an editor factory, which is the source. */
public class EditorFactoryEvent extends EventObject {
    private final Editor editor;

    public EditorFactoryEvent(@NotNull EditorFactory factory, @NotNull Editor editor) {
        super(factory);
        this.editor = editor;
    }

    public @NotNull Editor getEditor() {
        return editor;
    }
}
