/*
 * Watches IDE command start and finish pairs to track selection commands and IdeaVim actions.
 * commandStarted records a select time for "Extend Selection", "Select All" and IdeaVim insert
 * exit, and an insert time for IdeaVim insert or change actions. It also stores the command name
 * in a per-thread slot. commandFinished reads that slot and either switches to the IdeaVim
 * normal-state scene or refreshes the current editor, then clears the slot. Other listeners query
 * both timestamps through a 300 ms window.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.diagnostic.Logger;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.startup.EditorManager;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.lang.reflect.Field;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommandTrackListener implements CommandListener {
    private static final Logger LOG = Logger.getInstance(CommandTrackListener.class);
    /**
     * Class name of IdeaVim's command group id. Commands whose group id has any other class count
     * as native and are skipped.
     */
    private static final String VIM_ACTION_RUNNER_CLASS = "com.maddyhome.idea.vim.KeyHandler$ActionRunner";
    private static final String INSERT_EXIT_ACTION = "InsertExitModeAction";
    private static final String INSERT = "Insert";
    private static final String CHANGE = "Change";
    private static final String EXTEND_SELECTION = "Extend Selection";
    private static final String SELECT_ALL = "Select All";
    //最近一次选择和插入命令开始的时间
    private static long lastSelectTime = 0;
    private static long lastInsertTime = 0;
    /**
     * Name saved by commandStarted for the matching commandFinished on the same thread. It stays
     * unset for commands this class does not track, so commandFinished returns early for them.
     */
    private final ThreadLocal<String> currentCommandName = new ThreadLocal<>();

    public CommandTrackListener() {
    }

    /**
     * True within 300 ms on either side of the last selection or insert-exit start. While
     * lastSelectTime is still 0, the difference is huge, so the result is false.
     */
    public static boolean wasRecentlySelected() {
        return Math.abs(System.currentTimeMillis() - lastSelectTime) < 300;
    }

    /**
     * Same 300 ms window, measured from the start of the last IdeaVim insert or change action.
     */
    public static boolean wasRecentlyInserted() {
        return Math.abs(System.currentTimeMillis() - lastInsertTime) < 300;
    }

    @Override
    public void commandFinished(final @NotNull CommandEvent event) {
        try {
            // Needs both a group id and a name saved by commandStarted. The finally block still
            // clears the slot on this early return.
            if (event.getCommandGroupId() == null || currentCommandName.get() == null) {
                return;
            }

            // Selection commands are handled before the IdeaVim class check. The scene switches
            // only when the normal-state scene is enabled and IdeaVim is active.
            if (EXTEND_SELECTION.equals(event.getCommandName()) || SELECT_ALL.equals(event.getCommandName())) {
                if (GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable() && IdeaVimBridge.isVimEnabled()) {
                    InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene);
                    InputSourceManager.refreshTips(null);
                }
                return;
            }

            //原生命令不处理
            if (!VIM_ACTION_RUNNER_CLASS.equals(event.getCommandGroupId().getClass().getName())) {
                return;
            }

            String currentCommand = currentCommandName.get();
            // Compares the name saved at start, because the action name is only obtained by
            // reflection in commandStarted.
            if (Objects.equals(INSERT_EXIT_ACTION, currentCommand)) {
                if (GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable()) {
                    InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene);
                    InputSourceManager.refreshTips(null);
                }
            } else if (currentCommand.contains(INSERT) || currentCommand.contains(CHANGE)) {
                EditorManager.refreshCurrentEditor();
            }
            
        } finally {
            // Clearing in finally keeps a finished command's name from being seen by the next
            // command on this thread.
            currentCommandName.remove();
        }
    }

    @Override
    public void commandStarted(final @NotNull CommandEvent event) {
        try {
            if (event.getCommandGroupId() == null) {
                return;
            }
            if (EXTEND_SELECTION.equals(event.getCommandName())) {
                lastSelectTime = System.currentTimeMillis();
                currentCommandName.set(EXTEND_SELECTION);
                return;
            } else if (SELECT_ALL.equals(event.getCommandName())) {
                lastSelectTime = System.currentTimeMillis();
                currentCommandName.set(SELECT_ALL);
                return;
            }

            if (!VIM_ACTION_RUNNER_CLASS.equals(event.getCommandGroupId().getClass().getName())) {
                return;
            }
            //通过反射取出IdeaVim当前执行的动作名
            Field fieldCmd = event.getCommandGroupId().getClass().getDeclaredField("cmd");
            // Reads the cmd field of IdeaVim's runner and then that object's action field. A
            // missing field or a null value throws, is logged below, and leaves the slot unset.
            fieldCmd.setAccessible(true);
            Object cmdObj = fieldCmd.get(event.getCommandGroupId());

            Field fieldAction = cmdObj.getClass().getDeclaredField("action");
            fieldAction.setAccessible(true);
            Object actionObj = fieldAction.get(cmdObj);

            // Only the simple class name is compared, so an action class named
            // InsertExitModeAction matches INSERT_EXIT_ACTION exactly.
            String actionName = actionObj.getClass().getSimpleName();

            if (Objects.equals(INSERT_EXIT_ACTION, actionName)) {
                // Insert exit updates the select time, not the insert time, so
                // CaretPositionListener ignores caret moves for 300 ms afterwards.
                lastSelectTime = System.currentTimeMillis();
                currentCommandName.set(INSERT_EXIT_ACTION);
            } else if (actionName.contains(INSERT) || actionName.contains(CHANGE)) {
                lastInsertTime = System.currentTimeMillis();
                currentCommandName.set(actionName);
            }
        } catch (Throwable e) {
            LogBuffer.addLog("MyCommandListener commandFinished exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

}
