/* Stand-in for the IDE's com.intellij.openapi.editor.event.EditorEventMulticaster: only the members the plug-in calls. */
package com.intellij.openapi.editor.event;

import com.intellij.openapi.Disposable;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the events of every editor of a factory to the listeners added here; each listener is
 * removed when its parent disposable is disposed. Supplied by the host runtime.
 */
public interface EditorEventMulticaster {
    void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable);

    void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable);

    void addEditorMouseListener(@NotNull EditorMouseListener listener, @NotNull Disposable parentDisposable);
}
