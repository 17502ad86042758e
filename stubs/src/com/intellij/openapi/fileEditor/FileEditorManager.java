/* Stand-in for the IDE's com.intellij.openapi.fileEditor.FileEditorManager: only the members the plug-in calls. */
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Knows the files open in a project's editor tabs; the host registers its implementation as a project service. */
public abstract class FileEditorManager {
    public static FileEditorManager getInstance(@NotNull Project project) {
        return project.getService(FileEditorManager.class);
    }

    /** The text editor of the selected tab, or null when that tab is not a text editor or none is open. */
    public abstract @Nullable Editor getSelectedTextEditor();
}
