/* Stand-in for the IDE's com.intellij.openapi.options.ConfigurationException: only the members the plug-in calls. */
package com.intellij.openapi.options;

/** Thrown by Configurable.apply when the page holds settings that cannot be stored; the message is shown to the user. */
public class ConfigurationException extends Exception {
    private final String title;

    public ConfigurationException(String message) {
        this(message, "Cannot Save Settings");
    }

    public ConfigurationException(String message, String title) {
        super(message);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
