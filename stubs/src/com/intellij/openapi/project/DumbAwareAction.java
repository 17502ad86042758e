/* Stand-in for the IDE's com.intellij.openapi.project.DumbAwareAction: only the members the plug-in calls. */
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/** An action that stays available while indexes are being built. */
public abstract class DumbAwareAction extends AnAction implements DumbAware {
    protected DumbAwareAction() {
    }

    protected DumbAwareAction(@Nullable String text) {
        super(text);
    }

    protected DumbAwareAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        super(text, description, icon);
    }
}
