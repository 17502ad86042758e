/* Stand-in for the IDE's com.intellij.ide.DataManager: only the members the plug-in calls. */
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.wm.IdeFocusManager;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the data context (project, editor, ...) of a place in the UI. The host registers its
 * implementation as an application service.
 */
public abstract class DataManager {
    public static DataManager getInstance() {
        return ApplicationManager.getApplication().getService(DataManager.class);
    }

    /** The data known at component and its parents; called on the Swing event thread. */
    public abstract @NotNull DataContext getDataContext(@Nullable Component component);

    /** The data context of the focused component, taken on the Swing event thread. */
    public @NotNull Promise<DataContext> getDataContextFromFocusAsync() {
        AsyncPromise<DataContext> promise = new AsyncPromise<>();
        Runnable fill = () -> {
            try {
                promise.setResult(getDataContext(IdeFocusManager.getGlobalInstance().getFocusOwner()));
            } catch (Throwable t) {
                promise.setError(t);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            fill.run();
        } else {
            SwingUtilities.invokeLater(fill);
        }
        return promise;
    }
}
