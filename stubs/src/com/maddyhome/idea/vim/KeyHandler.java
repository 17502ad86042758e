/* Stand-in for IdeaVim (another plug-in), loaded as a second plug-in by the stand-in IDE host. */
package com.maddyhome.idea.vim;

import com.intellij.openapi.editor.Editor;
import com.maddyhome.idea.vim.action.ModeActions;
import com.maddyhome.idea.vim.command.Command;

/**
 * Stands in for IdeaVim's KeyHandler, only its ActionRunner: IdeaVim runs each command in an IDE
 * command whose group id is an ActionRunner, and the plug-in's CommandTrackListener reads the
 * runner's field {@code cmd} by reflection. The host builds one with {@link #actionRunner} and
 * runs it as such a command: {@code executeCommand(project, runner, name, runner)}.
 */
public final class KeyHandler {
    private KeyHandler() {
    }

    /** A runner for the named action (a class simple name, see ModeActions) on that editor. */
    public static ActionRunner actionRunner(Editor editor, String actionName) {
        return new ActionRunner(editor, new Command(ModeActions.byName(actionName)));
    }

    public static final class ActionRunner implements Runnable {
        private final Editor editor;
        private final Command cmd;

        public ActionRunner(Editor editor, Command cmd) {
            this.editor = editor;
            this.cmd = cmd;
        }

        public Command getCmd() {
            return cmd;
        }

        /** Does the command's work on its editor. */
        @Override
        public void run() {
            cmd.getAction().execute(editor);
        }

        @Override
        public String toString() {
            return "ActionRunner(" + cmd.getAction().getClass().getSimpleName() + ")";
        }
    }
}
