/*
 * Registers every newly created editor with EditorManager, passing false, while
 * ActiveEditorListener passes true for editors reported active.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.lordefen.smartinputintellij.startup.EditorManager;

import org.jetbrains.annotations.NotNull;

/**
 * 编辑区创建监听
 */
public class EditorCreatedListener implements EditorFactoryListener {
    @Override
    public void editorCreated(final @NotNull EditorFactoryEvent event) {
        EditorManager.registerEditor(event.getEditor(), false);
    }

}
