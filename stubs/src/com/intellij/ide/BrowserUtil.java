/* Stand-in for the IDE's com.intellij.ide.BrowserUtil: only the members the plug-in calls. */
package com.intellij.ide;

import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

import org.jetbrains.annotations.NotNull;

/**
 * Opens web pages in the system browser. Without a display, or where the system has no browser to
 * hand it to, it prints one line {@code browse: <url>} on System.out instead.
 */
public final class BrowserUtil {
    private static final Logger LOG = Logger.getInstance(BrowserUtil.class);

    private BrowserUtil() {
    }

    public static void browse(@NotNull String url) {
        if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url.trim()));
                return;
            } catch (Exception e) {
                LOG.warn("cannot open " + url, e);
            }
        }
        System.out.println("browse: " + url);
    }
}
