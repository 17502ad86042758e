/* Stand-in for the IDE's com.intellij.openapi.wm.ToolWindowManager: only the members the plug-in calls. */
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Knows a project's tool windows by id; the host registers its implementation as a project service. */
public abstract class ToolWindowManager {
    public static ToolWindowManager getInstance(@NotNull Project project) {
        return project.getService(ToolWindowManager.class);
    }

    public abstract @Nullable ToolWindow getToolWindow(@Nullable String id);
}
