/* Stand-in for the IDE's com.intellij.ui.content.ContentFactory: only the members the plug-in calls. */
package com.intellij.ui.content;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes tool window tabs; the host registers its implementation as an application service. */
public interface ContentFactory {
    static ContentFactory getInstance() {
        return ApplicationManager.getApplication().getService(ContentFactory.class);
    }

    /** A tab showing component under displayName; a lockable tab can be pinned by the user. */
    @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable);
}
