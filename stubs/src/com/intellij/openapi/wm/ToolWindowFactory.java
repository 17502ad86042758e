/* Stand-in for the IDE's com.intellij.openapi.wm.ToolWindowFactory: only the members the plug-in calls. */
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** Fills a tool window declared in plugin.xml the first time it is shown. */
public interface ToolWindowFactory {
    void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow);
}
