/*
 * Reacts to changes in the set of active editors by registering each listed editor with
 * EditorManager and then refreshing the current editor once after the loop.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.codeInsight.daemon.impl.EditorTrackerListener;
import com.intellij.openapi.editor.Editor;
import com.lordefen.smartinputintellij.startup.EditorManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 激活编辑区监听
 */
public class ActiveEditorListener implements EditorTrackerListener {

    @Override
    public void activeEditorsChanged(final @NotNull List<? extends Editor> activeEditors) {
        for (Editor editor : activeEditors) {
            // Passes true for editors reported active here, while EditorCreatedListener passes
            // false for newly created ones.
            EditorManager.registerEditor(editor, true);
        }
        //手动刷一下当前编辑界面
        EditorManager.refreshCurrentEditor();
    }

}
