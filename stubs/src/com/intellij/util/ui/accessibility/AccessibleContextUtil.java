/* Stand-in for the IDE's com.intellij.util.ui.accessibility.AccessibleContextUtil: only the members the plug-in calls. */
package com.intellij.util.ui.accessibility;

import java.awt.Component;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;

import org.jetbrains.annotations.NotNull;

/** Helpers for the accessibility information of Swing components. */
public final class AccessibleContextUtil {
    private AccessibleContextUtil() {
    }

    /** Sets the name screen readers announce for the component. */
    public static void setName(@NotNull Component component, String name) {
        AccessibleContext context = component instanceof Accessible a ? a.getAccessibleContext() : null;
        if (context != null) {
            context.setAccessibleName(name);
        }
    }
}
