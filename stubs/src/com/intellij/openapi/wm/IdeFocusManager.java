/* Stand-in for the IDE's com.intellij.openapi.wm.IdeFocusManager: only the members the plug-in calls. */
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import org.jetbrains.annotations.Nullable;

/**
 * Tells which component has keyboard focus. The host registers an instance (this class works as it
 * is) as an application service, and optionally as a project service for per-project managers.
 */
public class IdeFocusManager {
    public static IdeFocusManager getGlobalInstance() {
        return ApplicationManager.getApplication().getService(IdeFocusManager.class);
    }

    /** The project's manager, or the global one for no project or a project without its own. */
    public static IdeFocusManager getInstance(@Nullable Project project) {
        IdeFocusManager manager = project == null || project.isDisposed() ? null : project.getService(IdeFocusManager.class);
        return manager != null ? manager : getGlobalInstance();
    }

    public @Nullable Component getFocusOwner() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }
}
