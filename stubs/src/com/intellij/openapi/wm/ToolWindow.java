/* Stand-in for the IDE's com.intellij.openapi.wm.ToolWindow: only the members the plug-in calls. */
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A side panel of a project frame (Project, Terminal, ...); supplied by the host runtime. */
public interface ToolWindow {
    @NotNull String getId();

    /** Title shown in the tool window's header. */
    @Nullable String getTitle();

    /** Title shown on the stripe button that opens the tool window. */
    @NotNull String getStripeTitle();

    /** The component holding the tool window's contents. */
    @NotNull JComponent getComponent();

    @NotNull ContentManager getContentManager();

    /** Makes the tool window visible, then runs runnable (if not null). */
    void show(@Nullable Runnable runnable);
}
