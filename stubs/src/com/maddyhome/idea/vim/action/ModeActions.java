/* Stand-in for IdeaVim (another plug-in), loaded as a second plug-in by the stand-in IDE host. */
package com.maddyhome.idea.vim.action;

import com.intellij.openapi.editor.Editor;
import com.maddyhome.idea.vim.command.Command;
import com.maddyhome.idea.vim.command.CommandState;
import com.maddyhome.idea.vim.command.CommandState.Mode;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Stands in for IdeaVim's action classes, only those that change the editor's mode. Each is its
 * own class, as the plug-in's CommandTrackListener tells them apart by simple name:
 * InsertExitModeAction (Esc: back to normal mode), InsertEnterModeAction (i: insert mode),
 * ChangeEnterModeAction (c: also insert mode), ReplaceEnterModeAction (R: replace mode),
 * CmdLineEnterAction (':': command line), VisualEnterAction (v: visual mode).
 */
public final class ModeActions {
    private ModeActions() {
    }

    /** Puts the editor into one mode. */
    public abstract static class ModeAction extends Command.Action {
        private final Mode target;

        ModeAction(Mode target) {
            this.target = target;
        }

        @Override
        public void execute(Editor editor) {
            CommandState.getInstance(editor).setMode(target);
        }
    }

    public static final class InsertExitModeAction extends ModeAction {
        public InsertExitModeAction() { super(Mode.NORMAL); }
    }

    public static final class InsertEnterModeAction extends ModeAction {
        public InsertEnterModeAction() { super(Mode.INSERT); }
    }

    public static final class ChangeEnterModeAction extends ModeAction {
        public ChangeEnterModeAction() { super(Mode.INSERT); }
    }

    public static final class ReplaceEnterModeAction extends ModeAction {
        public ReplaceEnterModeAction() { super(Mode.REPLACE); }
    }

    public static final class CmdLineEnterAction extends ModeAction {
        public CmdLineEnterAction() { super(Mode.CMD_LINE); }
    }

    public static final class VisualEnterAction extends ModeAction {
        public VisualEnterAction() { super(Mode.VISUAL); }
    }

    private static final Map<String, Supplier<ModeAction>> BY_NAME = new TreeMap<>(Map.of(
            "InsertExitModeAction", InsertExitModeAction::new,
            "InsertEnterModeAction", InsertEnterModeAction::new,
            "ChangeEnterModeAction", ChangeEnterModeAction::new,
            "ReplaceEnterModeAction", ReplaceEnterModeAction::new,
            "CmdLineEnterAction", CmdLineEnterAction::new,
            "VisualEnterAction", VisualEnterAction::new));

    /** The action of that class simple name; an unknown name fails, naming the known ones. */
    public static ModeAction byName(String name) {
        Supplier<ModeAction> action = BY_NAME.get(name);
        if (action == null) {
            throw new IllegalArgumentException("unknown Vim action " + name + ", known: " + BY_NAME.keySet());
        }
        return action.get();
    }
}
