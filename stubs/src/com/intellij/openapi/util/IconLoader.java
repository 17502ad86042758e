/* Stand-in for the IDE's com.intellij.openapi.util.IconLoader: only the members the plug-in calls. */
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.NotNull;

/**
 * Loads icons from class path resources. PNG, GIF and JPEG resources are loaded as images; SVG
 * images are not rendered here, so an SVG path (or a resource that does not exist) gives a blank
 * 16x16 {@link PathIcon} that knows its path.
 */
public final class IconLoader {
    private IconLoader() {
    }

    /** The icon at path, which is looked up like aClass.getResource(path). */
    public static @NotNull Icon getIcon(@NotNull String path, @NotNull Class<?> aClass) {
        URL url = aClass.getResource(path);
        if (url == null || path.toLowerCase().endsWith(".svg")) {
            return new PathIcon(path);
        }
        // No @2x or _dark variant of the image is looked up here, unlike the IDE's loader.
        return new ImageIcon(url, path);
    }

    /** A blank 16x16 icon standing for the image at its path. */
    public static final class PathIcon implements Icon {
        private final String path;

        public PathIcon(@NotNull String path) {
            this.path = path;
        }

        public @NotNull String getPath() {
            return path;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        @Override
        public int getIconWidth() {
            return 16;
        }

        @Override
        public int getIconHeight() {
            return 16;
        }

        @Override
        public String toString() {
            return path;
        }
    }
}
