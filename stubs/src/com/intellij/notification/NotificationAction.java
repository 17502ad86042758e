/* Stand-in for the IDE's com.intellij.notification.NotificationAction: only the members the plug-in calls. */
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An action shown in a notification; it is told which notification it was clicked in. */
public abstract class NotificationAction extends DumbAwareAction {
    public NotificationAction(@Nullable String text) {
        super(text);
    }

    @Override
    public final void actionPerformed(@NotNull AnActionEvent e) {
        actionPerformed(e, Notification.get(e));
    }

    public abstract void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification);
}
