/* Stand-in for the IDE's com.intellij.util.ui.JBUI: only the members the plug-in calls. */
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

/** Sizes and borders for Swing components; this stand-in does not scale for high-DPI screens. */
public final class JBUI {
    private JBUI() {
    }

    /** The same inset on all four sides. */
    public static @NotNull Insets insets(int all) {
        return new Insets(all, all, all, all);
    }

    public static final class Borders {
        private Borders() {
        }

        /** A border that takes no space. */
        public static @NotNull Border empty() {
            return BorderFactory.createEmptyBorder();
        }

        /** A one-pixel line of the colour on all four sides. */
        public static @NotNull Border customLine(@NotNull Color color) {
            return BorderFactory.createLineBorder(color, 1);
        }
    }
}
