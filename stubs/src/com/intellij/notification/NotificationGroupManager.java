/* Stand-in for the IDE's com.intellij.notification.NotificationGroupManager: only the members the plug-in calls. */
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Knows the notification groups by id. The host registers an instance as an application service.
 * A group is made the first time its id is asked for, so the ids declared in plugin.xml need no
 * separate registration.
 */
public class NotificationGroupManager {
    private final Map<String, NotificationGroup> groups = new ConcurrentHashMap<>();

    public static NotificationGroupManager getInstance() {
        return ApplicationManager.getApplication().getService(NotificationGroupManager.class);
    }

    public @NotNull NotificationGroup getNotificationGroup(@NotNull String groupId) {
        return groups.computeIfAbsent(groupId, NotificationGroup::new);
    }
}
