/*
 * Installs one IDE event-queue dispatcher that offers every AWT event to four handlers in list
 * order, and lets each accepting handler process it.
 */
package com.lordefen.smartinputintellij.event;

import com.intellij.ide.IdeEventQueue;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.lordefen.smartinputintellij.service.HintService;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.AWTEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The type My idea event dispatcher register.
 */
public class EventDispatcherRegister {

    private static final Logger LOG = Logger.getInstance(EventDispatcherRegister.class);

    /**
     * Each handler instance is created once and reused for all events; several handlers may
     * process the same event, because none ends the loop.
     */
    private static final List<EventHandler> HANDLERS = new ArrayList<EventHandler>(){
        {
            add(new KeyEventHandler());
            add(new FindPopupHandler());
            add(new SearchEverywhereHandler());
            add(new CommitMessageHandler());
        }
    };

    /**
     * Register.
     */
    public static void register() {

        // HintService is the parent Disposable, so the dispatcher is removed when that service is
        // disposed; each call to register adds another dispatcher.
        IdeEventQueue.getInstance().addDispatcher(event -> {
            for(EventHandler handler : HANDLERS) {
                // Each handler has its own try block, so an exception from one goes to LogBuffer
                // and the remaining handlers still get the event.
                try {
                    if (handler.accepts(event)) {
                        handler.process(event);
                    }
                } catch (Throwable e) {
                    LogBuffer.addLog("MyIdeaEventDispatcherRegister exception," + ThrowableFormatter.stackTraceToString(e));
                }
            }

            // Returning false leaves the event unconsumed, so normal IDE dispatch continues.
            return false;
        }, (Disposable) ApplicationManager.getApplication().getService(HintService.class));
    }
}
