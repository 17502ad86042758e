/* Stand-in for the IDE's com.intellij.openapi.options.ShowSettingsUtil: only the members the plug-in calls. */
package com.intellij.openapi.options;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Opens the Settings dialog; the host registers its implementation as an application service. */
public abstract class ShowSettingsUtil {
    public static ShowSettingsUtil getInstance() {
        return ApplicationManager.getApplication().getService(ShowSettingsUtil.class);
    }

    /** Opens the Settings dialog at the page of the given configurable class. */
    public abstract <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> toSelect);
}
