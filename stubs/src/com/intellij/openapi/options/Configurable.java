/* Stand-in for the IDE's com.intellij.openapi.options.Configurable: only the members the plug-in calls. */
package com.intellij.openapi.options;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * A page of the Settings dialog. createComponent builds the page, reset fills it from the stored
 * settings, isModified tells whether it differs from them and apply stores it.
 */
public interface Configurable {
    String getDisplayName();

    @Nullable JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }

    /** The page was closed; the component from createComponent is not used any more. */
    default void disposeUIResources() {
    }
}
