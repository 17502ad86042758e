/* Stand-in for the IDE's com.intellij.openapi.actionSystem.AnActionEvent: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One invocation (or update) of an action: where it happened, its data and its presentation. */
public class AnActionEvent {
    private final DataContext dataContext;
    private final Presentation presentation;

    /**
     * The place is dropped in this stub, while the platform's event keeps it for getPlace().
     */
    public AnActionEvent(@NotNull DataContext dataContext, @NotNull Presentation presentation, @NotNull String place) {
        this.dataContext = dataContext;
        this.presentation = presentation;
    }

    public @Nullable Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public <T> @Nullable T getData(@NotNull DataKey<T> key) {
        return dataContext.getData(key);
    }

    public @NotNull DataContext getDataContext() {
        return dataContext;
    }

    public @NotNull Presentation getPresentation() {
        return presentation;
    }
}
