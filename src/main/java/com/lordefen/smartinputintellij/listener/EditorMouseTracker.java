/*
 * Tracks mouse presses in editors and turns them into caret and scene updates. A press computes
 * the clicked offset, and if it lands on a different line than the caret, it notifies
 * AutoSwitchManager. It then syncs the caret through EditorCaretSync and marks the editor as
 * pressed until release, and CaretPositionListener reads isPressed to only refresh tips while the
 * button is down. A release that leaves selected text switches to the IdeaVim normal-state scene
 * 300 ms later, provided IdeaVim is then in normal mode.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;
import com.lordefen.smartinputintellij.startup.EditorCaretSync;
import com.lordefen.smartinputintellij.startup.EditorManager;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.TaskExecutors;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class EditorMouseTracker implements EditorMouseListener {

    /**
     * Holds hex hash codes of editors that have a button held. It is used without locking and
     * emptied entirely once it exceeds 100 entries.
     */
    private static final Set<String> pressedEditors = new HashSet<>();

    public EditorMouseTracker() {
    }

    @Override
    public void mousePressed(final @NotNull EditorMouseEvent event) {
        try {
            int offset = getClickOffset(event);
            EditorManager.resetInsertTime();

            Document document = event.getEditor().getDocument();
            int caretLine = document.getLineNumber(event.getEditor().getCaretModel().getOffset());
            int clickLine = document.getLineNumber(offset);
            // Compares the caret's line before the click with the clicked line, so a click within
            // the same line does not count as entering the code area.
            if (caretLine != clickLine) {
                AutoSwitchManager.onCodeAreaEntered();
            }
            // Syncs to the clicked offset right away, passing false where CaretPositionListener
            // passes true.
            EditorCaretSync.onCaretPositionChanged(event.getEditor(), offset, false);
            // The editor counts as pressed until mouseReleased removes the same key.
            pressedEditors.add(Integer.toHexString(event.getEditor().hashCode()));
        } catch (Throwable e) {
            LogBuffer.addLog("mousePressed exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    /**
     * 获取点击的位置偏移量
     */
    private int getClickOffset(EditorMouseEvent event) {

        // Maps the mouse point to a visual position, then to a logical position, then to a
        // document offset, so folded regions and soft wraps are accounted for.
        VisualPosition visualPosition = event.getEditor().xyToVisualPosition(event.getMouseEvent().getPoint());
        LogicalPosition logicalPosition = event.getEditor().visualToLogicalPosition(visualPosition);
        return event.getEditor().logicalPositionToOffset(logicalPosition);
    }

    @Override
    public void mouseReleased(final @NotNull EditorMouseEvent event) {
        pressedEditors.remove(Integer.toHexString(event.getEditor().hashCode()));
        // Once the set exceeds 100 entries it is cleared, and every editor then counts as not
        // pressed.
        if (pressedEditors.size() > 100) {
            pressedEditors.clear();
        }

        //没有选中文本时不处理
        if (StringUtils.isBlank(event.getEditor().getCaretModel().getPrimaryCaret().getSelectedText())) {
            return;
        }

        //延迟300毫秒后再检查IdeaVim模式
        TaskExecutors.scheduleDelayed(() -> {
            // The IdeaVim mode is read 300 ms after the release, not at the moment of release.
            if (GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable() && EditorMode.NORMAL.equals(IdeaVimBridge.getVimMode(event.getEditor()))) {
                //切换场景，同时刷新提示
                InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene);
                InputSourceManager.refreshTips(event.getEditor());
                return;
            }
        }, 300);
    }

    @Override
    public void mouseClicked(final @NotNull EditorMouseEvent event) {
        InputSourceManager.refreshTips(event.getEditor());
    }

    /**
     * Uses the same key as mousePressed, so an editor that was never pressed returns false.
     */
    public static boolean isPressed(@NotNull Editor editor) {
        return pressedEditors.contains(Integer.toHexString(editor.hashCode()));
    }
}
