/* Stand-in for the IDE's com.intellij.openapi.editor.ex.EditorEventMulticasterEx: only the members the plug-in calls. */
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.EditorEventMulticaster;

import org.jetbrains.annotations.NotNull;

/** A multicaster that also tells when an editor gains or loses keyboard focus. */
public interface EditorEventMulticasterEx extends EditorEventMulticaster {
    void addFocusChangeListener(@NotNull FocusChangeListener listener, @NotNull Disposable parentDisposable);
}
