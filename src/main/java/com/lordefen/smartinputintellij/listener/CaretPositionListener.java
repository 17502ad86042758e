/*
 * Filters caret moves in project editors before handing them to EditorCaretSync. A move to another
 * line tells AutoSwitchManager that the code area was entered, unless IdeaVim is in command-line
 * mode. The move is then dropped if a mouse button is held in that editor (only tips are
 * refreshed), if the document was just edited, or if a selection command just started. Only moves
 * that pass every filter reach EditorCaretSync, with the primary caret's offset.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;
import com.lordefen.smartinputintellij.startup.EditorCaretSync;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * 光标移动事件
 */
public class CaretPositionListener implements CaretListener {
    private static final Logger LOG = Logger.getInstance(CaretPositionListener.class);

    public CaretPositionListener() {
    }

    /**
     * 光标位置变化时调用
     */
    @Override
    public void caretPositionChanged(final @NotNull CaretEvent event) {
        try {
            if (event.getEditor().getProject() == null || event.getCaret() == null) {
                return;
            }
            // Uses the offset of the primary caret, not of the event's caret, and falls back to 0
            // if a step yields null.
            int offset = Optional.of(event.getEditor().getCaretModel())
                    .map(CaretModel::getPrimaryCaret)
                    .map(Caret::getOffset)
                    .orElse(0);

            //如果是行列位置没变，则不处理
            if (event.getOldPosition().column == event.getNewPosition().column &&
                    event.getOldPosition().line == event.getNewPosition().line) {
                return;
            }
            //如果不是行内移动，通知行变化
            if (event.getOldPosition().line != event.getNewPosition().line) {
                // The line-change notice is sent before the filters below, so it fires even when
                // the rest of the handling is skipped.
                if (!EditorMode.CMD_LINE.equals(IdeaVimBridge.getVimMode(event.getEditor()))) {
                    AutoSwitchManager.onCodeAreaEntered();
                }
            }

            //鼠标按下期间只刷新提示
            if (EditorMouseTracker.isPressed(event.getEditor())) {
                InputSourceManager.refreshTips(event.getEditor());
                return;
            }

            //文档刚更改过时，忽略随之而来的光标位置变化
            if (DocumentChangeListener.isRecentlyEdited(event.getEditor().getDocument())) {
                return;
            }

            //刚进行过选择时忽略光标位置变化
            if (CommandTrackListener.wasRecentlySelected()) {
                return;
            }

            // Passes true here, while EditorMouseTracker.mousePressed passes false with the
            // clicked offset.
            EditorCaretSync.onCaretPositionChanged(event.getEditor(), offset, true);
        } catch (Throwable e) {
            LogBuffer.addLog("caretPositionChanged exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

}
