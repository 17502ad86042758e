/*
 * Decides, on each caret move, which input scene applies and switches to it. A chain of early
 * returns skips dummy, read-only or project-less documents. It also skips moves that follow a
 * recent edit, find popups or recent find activity, the IdeaVim command line, and recent inserts.
 * In IdeaVim normal mode the configured normal-state scene wins outright. Otherwise the document's
 * resolver picks a scene from the caret offset, AutoSwitchManager is told about it, and the switch
 * goes ahead only if automatic switching is not disabled. Every Throwable is logged rather than
 * thrown.
 */
package com.lordefen.smartinputintellij.startup;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.event.FindPopupHandler;
import com.lordefen.smartinputintellij.listener.CommandTrackListener;
import com.lordefen.smartinputintellij.listener.DocumentChangeListener;
import com.lordefen.smartinputintellij.listener.FindModelWatcher;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.scene.LanguageSceneResolver;
import com.lordefen.smartinputintellij.scene.SceneResolverFactory;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import org.jetbrains.annotations.NotNull;

public class EditorCaretSync {

    public static void onCaretPositionChanged(@NotNull Editor editor, int offset, boolean showTips) {
        try {
            Document document = editor.getDocument();
            if (DocumentTextReader.isDummyDocument(document)) {
                return;
            }
            if (editor.getDocument().isWritable() && editor.getProject() != null) {
                // A caret move right after a document edit is ignored unless CommandTrackListener
                // reports a recent insert.
                if (DocumentChangeListener.isRecentlyEdited(editor.getDocument()) && !CommandTrackListener.wasRecentlyInserted()) {
                    return;
                }

                if (FindPopupHandler.isFindPopupFocused() || FindModelWatcher.isFindRecent()) {
                    return;
                }

                if (EditorMode.CMD_LINE.equals(IdeaVimBridge.getVimMode(editor))) {
                    return;
                }

                if (EditorManager.isRecentInsert()) {
                    return;
                }

                // This branch runs before scene resolution and always refreshes tips, even when
                // showTips is false.
                if (GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable()) {
                    if (EditorMode.NORMAL.equals(IdeaVimBridge.getVimMode(editor))) {
                        InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene);
                        InputSourceManager.refreshTips(editor);
                        return;
                    }
                }

                LanguageSceneResolver resolver = SceneResolverFactory.getResolver(document);

                // The factory returns null when it has no resolver for this document, and the
                // caret move is then ignored.
                if (resolver == null) {
                    return;
                }

                SwitchScene scene = resolver.detectScene(editor.getProject(), document, offset);
                // A null scene from the resolver leaves the current input method unchanged.
                if (scene == null) {
                    return;
                }
                // This must run before the disabled check, because entering a code-area scene can
                // clear the stop and let this same call switch.
                AutoSwitchManager.onSceneChanged(scene);
                if (AutoSwitchManager.isAutoSwitchDisabled()) {
                    return;
                }
                InputSourceManager.switchScene(scene);
                // When showTips is false, the switch happens without refreshing the tips.
                if (showTips) {
                    InputSourceManager.refreshTips(editor);
                }
            }
        } catch (Throwable e) {
            LogBuffer.addLog("caretPositionChanged exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

}
