/* Stand-in for IdeaVim (another plug-in), loaded as a second plug-in by the stand-in IDE host. */
package com.maddyhome.idea.vim.command;

import com.intellij.openapi.editor.Editor;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for IdeaVim's CommandState: the Vim mode of each editor, read by the plug-in's
 * IdeaVimBridge by reflection ({@code getInstance(Editor)}, {@code getMode()}, the constants of
 * {@code CommandState$Mode}). Every editor starts in NORMAL; the driver sets a mode with
 * {@code CommandState.getInstance(editor).setMode(mode)} or by running a command (KeyHandler).
 */
public final class CommandState {
    /** The bridge names INSERT, REPLACE and CMD_LINE; it takes any other mode for normal mode. */
    public enum Mode { NORMAL, INSERT, REPLACE, CMD_LINE, VISUAL }

    private static final Map<Editor, CommandState> STATES = new WeakHashMap<>();

    private volatile Mode mode = Mode.NORMAL;

    private CommandState() {
    }

    public static CommandState getInstance(Editor editor) {
        if (editor == null) {
            throw new IllegalArgumentException("editor is null");
        }
        synchronized (STATES) {
            return STATES.computeIfAbsent(editor, e -> new CommandState());
        }
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("mode is null");
        }
        this.mode = mode;
    }
}
