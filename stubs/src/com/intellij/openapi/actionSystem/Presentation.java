/* Stand-in for the IDE's com.intellij.openapi.actionSystem.Presentation: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

/** How an action looks in one place: text, description, icon, and whether it is enabled and visible. */
public final class Presentation implements Cloneable {
    private String text;
    private String description;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;

    public Presentation() {
    }

    public Presentation(@Nullable String text) {
        this.text = text;
    }

    public @Nullable String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    public @Nullable String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }

    public void setIcon(@Nullable Icon icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** A copy to give to one event, so that update() there leaves this one unchanged. */
    @Override
    public Presentation clone() {
        try {
            return (Presentation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Presentation[" + text + (enabled ? "" : ", disabled") + (visible ? "" : ", hidden") + "]";
    }
}
