/* Stand-in for the IDE's com.intellij.ui.jcef.JBCefApp: only the members the plug-in calls. */
package com.intellij.ui.jcef;

import java.awt.GraphicsEnvironment;

/**
 * The embedded Chromium browser (JCEF). It is supported only with a display, when JCEF's
 * org.cef.CefApp is on the class path and the system property ide.browser.jcef.enabled is not
 * "false".
 */
public final class JBCefApp {
    private JBCefApp() {
    }

    public static boolean isSupported() {
        if (GraphicsEnvironment.isHeadless() || "false".equals(System.getProperty("ide.browser.jcef.enabled"))) {
            return false;
        }
        try {
            Class.forName("org.cef.CefApp", false, JBCefApp.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
