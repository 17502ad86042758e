/* Stand-in for IdeaVim (another plug-in), loaded as a second plug-in by the stand-in IDE host. */
package com.maddyhome.idea.vim.command;

import com.intellij.openapi.editor.Editor;

/**
 * Stands in for IdeaVim's command object, the {@code cmd} of a KeyHandler.ActionRunner: its field
 * {@code action} holds the action, whose class's simple name the plug-in's CommandTrackListener
 * reads by reflection.
 */
public final class Command {
    /** What a Vim command does to its editor. */
    public abstract static class Action {
        public abstract void execute(Editor editor);
    }

    private final Action action;

    public Command(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
