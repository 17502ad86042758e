/* Stand-in for the IDE's com.intellij.ui.content.Content: only the members the plug-in calls. */
package com.intellij.ui.content;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One tab of a tool window: a component and its tab name. Made by {@link ContentFactory}. */
public interface Content {
    @NotNull JComponent getComponent();

    @Nullable String getDisplayName();
}
