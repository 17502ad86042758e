/* Stand-in for IdeaVim (another plug-in), loaded as a second plug-in by the stand-in IDE host. */
package com.maddyhome.idea.vim;

/**
 * Stands in for IdeaVim's VimPlugin: only whether the emulation is on, which the plug-in's
 * IdeaVimBridge reads by reflection ({@code isEnabled()}). The driver switches it with
 * {@link #setEnabled(boolean)}; it is on at first, as an installed IdeaVim is.
 */
public final class VimPlugin {
    private static volatile boolean enabled = true;

    private VimPlugin() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
