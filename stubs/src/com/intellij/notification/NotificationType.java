/* Stand-in for the IDE's com.intellij.notification.NotificationType: only the members the plug-in calls. */
package com.intellij.notification;

/** The kind of a notification, which sets its icon and colour. */
public enum NotificationType {
    /**
     * The platform's enum also has IDE_UPDATE.
     */
    INFORMATION, WARNING, ERROR
}
