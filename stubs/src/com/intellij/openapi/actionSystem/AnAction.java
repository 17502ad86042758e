/* Stand-in for the IDE's com.intellij.openapi.actionSystem.AnAction: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A user command, e.g. a menu item. The template presentation holds the text it was declared with;
 * each event carries its own presentation, which {@link #update} may change before it is shown.
 */
public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    protected AnAction() {
    }

    protected AnAction(@Nullable String text) {
        this(text, null, null);
    }

    protected AnAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public final @NotNull Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public final @Nullable String getTemplateText() {
        return templatePresentation.getText();
    }

    /** Sets up e.getPresentation() (text, enabled, visible) for the place the action is shown in. */
    public void update(@NotNull AnActionEvent e) {
    }

    public abstract void actionPerformed(@NotNull AnActionEvent e);

    @Override
    public String toString() {
        return String.valueOf(getTemplateText());
    }
}
