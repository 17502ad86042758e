/* Stand-in for the IDE's com.intellij.ui.JBColor: only the members the plug-in calls. */
package com.intellij.ui;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/** A colour with a variant for dark themes; this stand-in always paints the light (regular) one. */
public class JBColor extends Color {
    public static final JBColor BLACK = new JBColor(Color.BLACK, new Color(0xBBBBBB));
    public static final JBColor GRAY = new JBColor(Color.GRAY, new Color(0x808080));
    public static final JBColor red = new JBColor(Color.RED, new Color(0xFF6464));

    public JBColor(@NotNull Color regular, @NotNull Color dark) {
        // The dark colour is ignored here, unlike JBColor, which paints it under a dark theme.
        super(regular.getRed(), regular.getGreen(), regular.getBlue(), regular.getAlpha());
    }
}
