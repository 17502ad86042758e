/* Stand-in for the IDE's com.intellij.ui.Gray: only the members the plug-in calls. */
package com.intellij.ui;

import java.awt.Color;

/** Shades of grey by level: Gray._n has red, green and blue all equal to n. */
public final class Gray extends Color {
    public static final Gray _105 = new Gray(105);
    public static final Gray _187 = new Gray(187);

    private Gray(int level) {
        super(level, level, level);
    }
}
