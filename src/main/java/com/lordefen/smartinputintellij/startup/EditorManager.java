/*
 * Tracks the most recently focused editor and attaches caret, document and mouse listeners to
 * editors. In commit message editors, it switches the input scene according to the IdeaVim mode. A
 * static initializer registers a focus listener when the class loads. Its focusGained sets
 * currentEditor, which refreshCurrentEditor and InputSourceManager.refreshTips later read.
 * registerEditor and unregisterEditor keep two sets of hex hash strings, so that a caret listener
 * per editor and a document listener per document are added once. doActionOverCurrentEditor finds
 * the project and selected editor from the focused data context and runs a callback on the UI
 * thread.
 */
package com.lordefen.smartinputintellij.startup;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx;
import com.intellij.openapi.editor.ex.FocusChangeListener;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.lordefen.smartinputintellij.function.TwoArgConsumer;
import com.lordefen.smartinputintellij.listener.CaretPositionListener;
import com.lordefen.smartinputintellij.listener.DocumentChangeListener;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.TaskExecutors;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import static com.lordefen.smartinputintellij.config.GeneralSceneConfigState.generalSceneConfigState;
import static com.lordefen.smartinputintellij.util.LogBuffer.addLog;

public class EditorManager {

    /**
     * Keys are Integer.toHexString(editor.hashCode()) for editors already given caret and mouse
     * listeners. An editor whose key is present is skipped on later registration calls.
     */
    private static final Set<String> caretRegisteredHashes = new HashSet<>();
    /**
     * Keys are hex hashes of documents, not editors, so a document shown in two editors gets one
     * document listener.
     */
    private static final Set<String> documentRegisteredHashes = new HashSet<>();
    /**
     * Written by focusGained for every focused editor and never cleared there.
     * InputSourceManager.refreshTips falls back to it when passed a null editor.
     */
    public static Editor currentEditor = null;

    /**
     * Time in millis when a commit message editor last gained focus outside Normal mode; 0 means
     * none.
     */
    private static long lastInsertTime = 0L;

    /**
     * 判断最近一次在非 Normal 模式下获得焦点至今是否在 5 秒内。
     */
    public static boolean isRecentInsert() {
        // With lastInsertTime at 0 the difference is the whole epoch time, so the result is false.
        // With a focus gain 3000 ms ago, 3000 < 5000 gives true. Math.abs keeps a clock moved
        // backwards from producing a negative difference.
        return Math.abs(System.currentTimeMillis() - lastInsertTime) < 5000L;
    }

    /**
     * 重置插入时间记录。
     */
    public static void resetInsertTime() {
        // Zero makes isRecentInsert return false until the next non-Normal focus gain.
        lastInsertTime = 0L;
    }

    static {
        // Runs once when the class is first used, so the focus listener exists before any other
        // static member runs.
        registerFocusListener();
    }

    /**
     * The listener is tied to the BaseConfigState application service as its Disposable, so the
     * platform drops it when that service is disposed.
     */
    private static void registerFocusListener() {
        // Focus listeners exist only on the extended multicaster. Without it nothing is registered
        // and currentEditor stays null.
        if (!(EditorFactory.getInstance().getEventMulticaster() instanceof EditorEventMulticasterEx)) {
            return;
        }
        ((EditorEventMulticasterEx) EditorFactory.getInstance().getEventMulticaster()).addFocusChangeListener(
                new FocusChangeListener() {
                    @Override
                    public void focusGained(@NotNull Editor editor) {
                        try {
                            // Set before any scene check, so currentEditor follows every focused
                            // editor, not only commit message editors.
                            currentEditor = editor;
                            // With the commit message scene disabled, focus changes never switch
                            // scenes, including the Normal scene.
                            if (!generalSceneConfigState().commitMessageScene.isEnable()) {
                                return;
                            }
                            if (!DocumentTextReader.isInCommitMessage(editor)) {
                                return;
                            }
                            // 焦点切换时检测 Vim 模式
                            EditorMode mode = IdeaVimBridge.getVimMode(editor);
                            // In Normal mode the scene changes only if the Normal scene is
                            // enabled; otherwise the current scene is kept.
                            if (EditorMode.NORMAL.equals(mode)) {
                                if (generalSceneConfigState().ideaVimNormalStateScene.isEnable()) {
                                    InputSourceManager.switchScene(generalSceneConfigState().ideaVimNormalStateScene);
                                    InputSourceManager.refreshTips(editor);
                                }
                            } else {
                                // Stamped for every mode other than NORMAL, so isRecentInsert
                                // reports true for the next 5 seconds.
                                lastInsertTime = System.currentTimeMillis();

                                // 恢复键盘状态到 Commit Scene
                                InputSourceManager.switchScene(generalSceneConfigState().commitMessageScene);
                                InputSourceManager.refreshTips(editor);

                                // 如果是 Insert 模式，250ms 后检测是否已回到 Normal，是则刷新为 Normal 场景
                                if (EditorMode.INSERT.equals(mode)) {
                                    // The task reads the mode again after 250 ms. If it is Normal
                                    // by then and that scene is enabled, the insert stamp is
                                    // cleared and the Normal scene replaces the commit scene.
                                    TaskExecutors.scheduleDelayed(() -> {
                                        if (generalSceneConfigState().ideaVimNormalStateScene.isEnable()
                                                && EditorMode.NORMAL.equals(IdeaVimBridge.getVimMode(editor))) {
                                            resetInsertTime();
                                            InputSourceManager.switchScene(generalSceneConfigState().ideaVimNormalStateScene);
                                            InputSourceManager.refreshTips(editor);
                                        }
                                    }, 250);
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure is logged here and not rethrown out of the listener.
                            addLog("EditorFocusChange exception:" + ThrowableFormatter.stackTraceToString(e));
                        }
                    }
                },
                (Disposable) ApplicationManager.getApplication().getService(BaseConfigState.class)
        );
    }

    /**
     * A null editor is ignored. Each set is checked before and again inside the class lock, so two
     * concurrent calls cannot both add listeners.
     */
    public static void registerEditor(Editor editor, boolean isNew) {
        if (editor == null) {
            return;
        }
        try {
            String currentHash = Integer.toHexString(editor.hashCode());
            if (!caretRegisteredHashes.contains(currentHash)) {
                synchronized (EditorManager.class) {
                    if (!caretRegisteredHashes.contains(currentHash)) {
                        // The key is recorded even when the editor has no project and no caret
                        // listener is added, so later calls do not retry.
                        caretRegisteredHashes.add(currentHash);
                        // 光标监听
                        Optional.ofNullable(editor.getProject())
                                .map(project -> project.getService(CaretPositionListener.class))
                                .ifPresent(caretPositionListener -> editor.getCaretModel().addCaretListener(caretPositionListener));
                        // Styles the caret for the current scene at once, before any caret event
                        // arrives.
                        InputSourceManager.updateCaretStyle(editor);

                        // 鼠标监听
                        registerMouseListener(editor);
                    }
                }
            }

            // Registration is keyed by document, so a second editor on an already registered
            // document adds no document listener.
            String hashCode = Integer.toHexString(editor.getDocument().hashCode());
            if (!documentRegisteredHashes.contains(hashCode)) {
                synchronized (EditorManager.class) {
                    if (!documentRegisteredHashes.contains(hashCode)) {
                        documentRegisteredHashes.add(hashCode);
                        // 输入监听
                        Optional.ofNullable(editor.getProject())
                                .map(project -> project.getService(DocumentChangeListener.class))
                                .ifPresent(documentChangeListener -> editor.getDocument().addDocumentListener(documentChangeListener));
                    }
                }
            }
        } catch (Throwable e) {
            // Failures are logged and registration stops at the failing step; keys added before it
            // stay.
            addLog("editor register exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    /**
     * Removes the caret listener only if this editor's key was registered; the mouse listener is
     * not touched here.
     */
    public static void unregisterEditor(Editor editor) {
        String currentHash = Integer.toHexString(editor.hashCode());
        if (caretRegisteredHashes.contains(currentHash)) {
            caretRegisteredHashes.remove(currentHash);
            // 光标监听
            Optional.ofNullable(editor.getProject())
                    .map(project -> project.getService(CaretPositionListener.class))
                    .ifPresent(caretPositionListener -> editor.getCaretModel().removeCaretListener(caretPositionListener));
        }

        String hashCode = Integer.toHexString(editor.getDocument().hashCode());
        // The document listener is shared by every editor of the document, so it stays while
        // another of them is open.
        boolean shownElsewhere = Arrays.stream(EditorFactory.getInstance().getEditors(editor.getDocument())).anyMatch(other -> other != editor);
        // Example: a document split across two editors. Closing one leaves the other in
        // getEditors, so shownElsewhere is true and the key and listener stay. The other != editor
        // test ignores the closing editor if it is still listed.
        if (documentRegisteredHashes.contains(hashCode) && !shownElsewhere) {
            documentRegisteredHashes.remove(hashCode);
            // 输入监听
            Optional.ofNullable(editor.getProject())
                    .map(project -> project.getService(DocumentChangeListener.class))
                    .ifPresent(documentChangeListener -> editor.getDocument().removeDocumentListener(documentChangeListener));
        }
    }


    /**
     * The data context is fetched asynchronously. Only the project is read from it, and the work
     * is moved onto the UI thread with invokeLater. The callback receives a null editor when the
     * project has no selected text editor, so it must handle that.
     */
    public static void doActionOverCurrentEditor(TwoArgConsumer<Project, Editor> doWhat) {
        DataManager.getInstance().getDataContextFromFocusAsync().then(getData -> {
            Project project = getData.getData(PlatformDataKeys.PROJECT);
            ApplicationManager.getApplication().invokeLater(() -> {
                // Checked inside invokeLater because the project can be disposed between the async
                // lookup and this run.
                if (project == null || project.isDisposed()) {
                    return;
                }
                Editor editor = Optional.ofNullable(FileEditorManager.getInstance(project))
                        .map(FileEditorManager::getSelectedTextEditor).orElse(null);
                try {
                    doWhat.accept(project, editor);
                } catch (Throwable e) {
                    addLog("doActionOverCurrentEditorAsync exception:" + ThrowableFormatter.stackTraceToString(e));
                }
            });
            // The then callback must return a value; null is ignored.
            return null;
        });
    }

    /**
     * 刷新编辑器在VIM模式相关状态
     */
    public static void refreshCurrentEditor() {
        // Relies on the editor recorded by the focus listener; a disposed editor is skipped.
        if (currentEditor == null || currentEditor.isDisposed()) {
            return;
        }
        // 提交信息编辑器中按 Vim 模式切换场景
        if (DocumentTextReader.isInCommitMessage(currentEditor)) {
            EditorMode mode = IdeaVimBridge.getVimMode(currentEditor);
            if (EditorMode.NORMAL.equals(mode)) {
                if (generalSceneConfigState().ideaVimNormalStateScene.isEnable()) {
                    InputSourceManager.switchScene(generalSceneConfigState().ideaVimNormalStateScene);
                    InputSourceManager.refreshTips(currentEditor);
                }
            } else {
                // Unlike focusGained, a disabled commit scene only skips this branch; the Normal
                // branch does not depend on it.
                if (generalSceneConfigState().commitMessageScene.isEnable()) {
                    InputSourceManager.switchScene(generalSceneConfigState().commitMessageScene);
                    InputSourceManager.refreshTips(currentEditor);
                }
            }
            // Commit message editors never reach the caret-based scene lookup below.
            return;
        }
        // Uses the primary caret's offset, with 0 if no primary caret is present.
        int offset = Optional.of(currentEditor.getCaretModel())
                .map(CaretModel::getPrimaryCaret)
                .map(Caret::getOffset).orElse(0);
        EditorCaretSync.onCaretPositionChanged(currentEditor, offset, true);
    }


    /**
     * 为提交信息编辑器注册鼠标监听
     */
    private static void registerMouseListener(Editor editor) {
        // Decided once at registration: editors that are not commit message editors never get the
        // mouse listener.
        if (!DocumentTextReader.isInCommitMessage(editor)) {
            return;
        }
        editor.addEditorMouseListener(new EditorMouseListener() {
            @Override
            public void mousePressed(@NotNull EditorMouseEvent event) {
                // Calls the interface's default handler before switching scenes.
                EditorMouseListener.super.mousePressed(event);
                // 按下鼠标时按 Vim 模式切换场景
                EditorMode mode = IdeaVimBridge.getVimMode(editor);
                if (EditorMode.NORMAL.equals(mode)) {
                    if (generalSceneConfigState().ideaVimNormalStateScene.isEnable()) {
                        InputSourceManager.switchScene(generalSceneConfigState().ideaVimNormalStateScene);
                        InputSourceManager.refreshTips(editor);
                    }
                } else {
                    if (generalSceneConfigState().commitMessageScene.isEnable()) {
                        InputSourceManager.switchScene(generalSceneConfigState().commitMessageScene);
                        InputSourceManager.refreshTips(event.getEditor());
                    }
                }

            }
        });
    }

    /**
     * Returns null off the event dispatch thread, after the application is disposed, or when no
     * editor has focus.
     */
    public static Editor getEditor(@NotNull Document document) {
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            return null;
        }
        Component focusOwner = IdeFocusManager.getGlobalInstance().getFocusOwner();
        DataContext dataContext = DataManager.getInstance().getDataContext(focusOwner);
        Editor editor;
        if (ApplicationManager.getApplication().isDisposed()) {
            editor = null;
        } else {
            editor = CommonDataKeys.EDITOR.getData(dataContext);
        }
        // Compared by identity: a focused editor showing a different document yields null.
        if (editor != null && editor.getDocument() != document) {
            editor = null;
        }
        return editor;
    }


}
