/* Stand-in for the IDE's com.intellij.ide.IdeEventQueue: only the members the plug-in calls. */
package com.intellij.ide;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The event queue that lets dispatchers see every AWT event before the normal dispatch. The host
 * registers an instance as an application service and either pushes it onto the system event queue
 * (Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue)) or passes events to
 * {@link #dispatchToDispatchers}.
 */
public class IdeEventQueue extends EventQueue {
    private static final Logger LOG = Logger.getInstance(IdeEventQueue.class);

    /** Sees an event first; returning true consumes it, so the normal dispatch skips it. */
    @FunctionalInterface
    public interface EventDispatcher {
        boolean dispatch(@NotNull AWTEvent e);
    }

    private final List<EventDispatcher> dispatchers = new CopyOnWriteArrayList<>();

    public static IdeEventQueue getInstance() {
        return ApplicationManager.getApplication().getService(IdeEventQueue.class);
    }

    /** Adds a dispatcher, which is removed again when parent is disposed. */
    public void addDispatcher(@NotNull EventDispatcher dispatcher, @NotNull Disposable parent) {
        dispatchers.add(dispatcher);
        Disposer.register(parent, () -> removeDispatcher(dispatcher));
    }

    public void removeDispatcher(@NotNull EventDispatcher dispatcher) {
        dispatchers.remove(dispatcher);
    }

    /** Passes the event to the dispatchers in the order they were added; true if one consumed it. */
    public boolean dispatchToDispatchers(@NotNull AWTEvent e) {
        for (EventDispatcher dispatcher : dispatchers) {
            try {
                if (dispatcher.dispatch(e)) {
                    return true;
                }
            } catch (Throwable t) {
                LOG.warn("event dispatcher failed", t);
            }
        }
        return false;
    }

    @Override
    protected void dispatchEvent(AWTEvent event) {
        if (!dispatchToDispatchers(event)) {
            super.dispatchEvent(event);
        }
    }
}
