/* Stand-in for the IDE's com.intellij.notification.NotificationGroup: only the members the plug-in calls. */
package com.intellij.notification;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A named kind of notifications (plugin.xml notificationGroup); it creates notifications of its id. */
public final class NotificationGroup {
    private final String displayId;

    public NotificationGroup(@NotNull String displayId) {
        this.displayId = displayId;
    }

    public @NotNull Notification createNotification(@Nullable String title, @Nullable String subtitle,
                                                    @Nullable String content, @NotNull NotificationType type) {
        return new Notification(displayId, title == null ? "" : title, content == null ? "" : content, type)
                .setSubtitle(subtitle);
    }

    public @NotNull Notification createNotification(@NotNull String content, @NotNull NotificationType type) {
        return createNotification("", null, content, type);
    }
}
