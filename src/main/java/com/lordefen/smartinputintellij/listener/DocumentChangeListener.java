/*
 * Records every document edit as a CaretSnapshot and batches the edits the resolver treats as
 * scene triggers, so a scene can be picked from them. Both maps are keyed by the hex of the
 * document's hash code. documentEventsByHash keeps only the latest snapshot, and isRecentlyEdited
 * uses it so caret listeners can skip moves caused by typing. pendingEventsByHash collects
 * triggers until a delayed task on the EDT passes the batch to the resolver, informs
 * AutoSwitchManager and switches the scene unless auto-switching is disabled.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.IdeFocusManager;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.model.CaretSnapshot;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.scene.LanguageSceneResolver;
import com.lordefen.smartinputintellij.scene.SceneResolverFactory;
import com.lordefen.smartinputintellij.util.ChangeCounter;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.TaskExecutors;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 文本内容更新事件
 */
public class DocumentChangeListener implements DocumentListener {
    private static final Logger LOG = Logger.getInstance(DocumentChangeListener.class);
    /**
     * Holds the latest snapshot per document and is overwritten on each change. It is static, so
     * every listener instance shares it.
     */
    public static final Map<String, CaretSnapshot> documentEventsByHash = new HashMap<>();
    /**
     * Holds triggers waiting for the merge delay. A present key means a delayed task is already
     * scheduled for that document.
     */
    public static final Map<String, List<CaretSnapshot>> pendingEventsByHash = new HashMap<>();

    /**
     * Project stored in snapshots when no focused editor shows the changed document.
     */
    private final Project project;

    public DocumentChangeListener(Project project) {
        this.project = project;
    }

    /**
     * 判断当前文档是否刚进行过输入
     */
    public static boolean isRecentlyEdited(Document document) {
        // Uses the same key derivation as documentChanged, so the lookup finds the snapshot stored
        // there.
        final String hash = Integer.toHexString(document.hashCode());
        final CaretSnapshot snapshot = documentEventsByHash.get(hash);
        if (snapshot == null || snapshot.getToken() == null || StringUtils.isBlank(snapshot.getToken()) && snapshot.getToken().contains("\n")) {
            return false;
        }
        // An edit within the remote-configured interval on either side counts as recent. For
        // example, with an interval of 200 ms, a caret move 150 ms after typing is ignored.
        return Math.abs(snapshot.getTimestamp() - System.currentTimeMillis())
                <= RemoteConfigState.remoteConfigState().config.getIgnoreCaretBetweenDocumentChangeTimeInterval();
    }

    @Override
    public void documentChanged(final @NotNull DocumentEvent event) {
        try {
            final String hash = Integer.toHexString(event.getDocument().hashCode());
            final CaretSnapshot snapshot = new CaretSnapshot();
            snapshot.setTimestamp(System.currentTimeMillis());
            snapshot.setToken(getChangeText(event));
            // For example, typing "ab" at offset 10 gives startOffset=10, caretOffset=12,
            // insertedLength=2, removedLength=0.
            snapshot.setStartOffset(event.getOffset());
            snapshot.setCaretOffset(event.getOffset() + event.getNewLength());
            snapshot.setInsertedLength(event.getNewLength());
            snapshot.setRemovedLength(event.getOldLength());
            snapshot.setDocument(event.getDocument());
            // Prefers the project of the focused editor that shows this document and otherwise
            // uses the constructor's project.
            snapshot.setProject(Optional.ofNullable(getActiveEditorProject(event.getDocument())).orElse(project));
            documentEventsByHash.put(hash, snapshot);

            // Runs for every change, including dummy documents and non-triggers, because it comes
            // before both checks.
            ChangeCounter.flushChanges();

            // The snapshot is already stored at this point, so isRecentlyEdited still sees edits
            // to dummy documents even though scene detection skips them.
            if (DocumentTextReader.isDummyDocument(event.getDocument())) {
                return;
            }

            LanguageSceneResolver resolver = SceneResolverFactory.getResolver(snapshot.getDocument());
            // Only the changes that the resolver counts as scene triggers go into scene detection.
            if (resolver == null || !resolver.isSceneTrigger(snapshot)) {
                return;
            }
            // If a batch is already open for this document, the snapshot is only added to it, and
            // the task scheduled by the first trigger processes it.
            if (pendingEventsByHash.containsKey(hash)) {
                pendingEventsByHash.computeIfAbsent(hash, k -> new ArrayList<>()).add(snapshot);
                return;
            }
            // Only this path creates the batch, so exactly one merge task is scheduled per open
            // batch.
            pendingEventsByHash.computeIfAbsent(hash, k -> new ArrayList<>()).add(snapshot);

            //合并一段时间内的变更后再识别场景
            TaskExecutors.scheduleDelayed(() -> {
                // Resolution runs on the EDT through invokeLater, once the configured merge delay
                // has passed.
                ApplicationManager.getApplication().invokeLater(() -> {
                    try {
                        List<CaretSnapshot> pendingEvents = pendingEventsByHash.get(hash);
                        // An empty or missing batch just clears the key, so the next trigger
                        // starts a new batch.
                        if (pendingEvents == null || pendingEvents.isEmpty()) {
                            pendingEventsByHash.remove(hash);
                            return;
                        }
                        SwitchScene scene = resolver.detectSceneFromHistory(pendingEvents);
                        // AutoSwitchManager is told the detected scene even when auto-switching is
                        // disabled. Only the switch itself is skipped.
                        AutoSwitchManager.onSceneChanged(scene);
                        //暂停自动切换的情况下不切换
                        if (AutoSwitchManager.isAutoSwitchDisabled()) {
                            pendingEventsByHash.remove(hash);
                            return;
                        }
                        InputSourceManager.switchScene(scene);
                        InputSourceManager.refreshTips(null);
                        // Removing the key after switching lets the next trigger schedule a fresh
                        // merge task.
                        pendingEventsByHash.remove(hash);
                    } catch (Throwable e) {
                        LogBuffer.addLog("documentChangedInvokeLater exception:" + ThrowableFormatter.stackTraceToString(e));
                    }
                });
                //清理过期事件
                long now = System.currentTimeMillis();
                // This cleanup runs on the EDT too, where the maps are written, and drops batches
                // and snapshots older than 5 seconds. This keeps both maps from growing with closed
                // documents.
                ApplicationManager.getApplication().invokeLater(() -> {
                    pendingEventsByHash.entrySet().removeIf(e -> e.getValue() == null ||
                            e.getValue().stream().allMatch(evt -> now - evt.getTimestamp() > 5000));
                    documentEventsByHash.entrySet().removeIf(e -> now - e.getValue().getTimestamp() > 5000);
                });
            }, RemoteConfigState.remoteConfigState().config.getDocumentChangeMergeTimeRange());

        } catch (Throwable e) {
            LogBuffer.addLog("documentChanged exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    /**
     * 返回新插入的文本，为空时返回被删除的文本
     */
    private String getChangeText(final @NotNull DocumentEvent event) {
        // For example, replacing "a" with "bc" yields "bc", deleting "x" yields "x", and a change
        // with no text yields "".
        if (event.getNewFragment().toString().length() > 0) {
            return event.getNewFragment().toString();
        } else if (event.getOldFragment().toString().length() > 0) {
            return event.getOldFragment().toString();
        }
        return "";
    }

    /**
     * 返回当前文档对应的编辑区的项目，如果该文档不是当前界面上展示的文档，或者其他限制，会返回null
     */
    @Nullable
    private static Project getActiveEditorProject(final @NotNull Document document) {
        // Off the EDT no focus lookup is attempted and null is returned, so documentChanged falls
        // back to its own project.
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            return null;
        }

        final Component focusOwner = IdeFocusManager.getGlobalInstance().getFocusOwner();

        final DataContext dataContext = DataManager.getInstance().getDataContext(focusOwner);
        // The data context is not queried once the application is disposed.
        Editor activeEditor = ApplicationManager.getApplication().isDisposed() ? null
                : CommonDataKeys.EDITOR.getData(dataContext);

        // A focused editor showing a different document does not count.
        if (activeEditor != null && activeEditor.getDocument() != document) {
            activeEditor = null;
        }

        return activeEditor != null ? activeEditor.getProject() : null;
    }
}
