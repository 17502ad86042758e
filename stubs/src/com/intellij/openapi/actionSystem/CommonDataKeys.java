/* Stand-in for the IDE's com.intellij.openapi.actionSystem.CommonDataKeys: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

/** Keys for the values most places of the UI can give. */
public class CommonDataKeys {
    public static final DataKey<Project> PROJECT = DataKey.create("project");
    public static final DataKey<Editor> EDITOR = DataKey.create("editor");
}
