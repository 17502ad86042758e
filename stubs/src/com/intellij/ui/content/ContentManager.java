/* Stand-in for the IDE's com.intellij.ui.content.ContentManager: only the members the plug-in calls. */
package com.intellij.ui.content;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The tabs of a tool window; supplied by the host runtime with its ToolWindow. */
public interface ContentManager {
    void addContent(@NotNull Content content);

    @Nullable Content getSelectedContent();

    /** Index of the tab, or -1 if it is not one of this manager's. */
    int getIndexOfContent(@NotNull Content content);
}
