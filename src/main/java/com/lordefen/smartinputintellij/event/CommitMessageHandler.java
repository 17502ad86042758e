/*
 * Watches focus events on components that sit inside a container whose class name contains
 * "CommitMessage". When such a component loses focus, it resets EditorManager's insert time.
 */
package com.lordefen.smartinputintellij.event;

import com.lordefen.smartinputintellij.startup.EditorManager;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.FocusEvent;

public class CommitMessageHandler implements EventHandler {
    /**
     * Accepts
     *
     * @param event event
     * @return {@code true} if the event is processed by current handler.
     */
    @Override
    public boolean accepts(AWTEvent event) {
        if (!(event instanceof FocusEvent)) {
            return false;
        }

        if (event.getSource() instanceof Container) {
            Container container = (Container)event.getSource();
            // Walks from the source up through its parents; the source or the first ancestor with
            // a matching class name accepts the event, and reaching the root without a match
            // rejects it.
            while (container != null) {
                if (container.getClass().getName().contains("CommitMessage")) {
                    return true;
                }

                container = container.getParent();
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Process the event.
     *
     * @param event event
     */
    @Override
    public void process(AWTEvent event) {
        String eventString = event.paramString();
        if (null == eventString) {
            return;
        }

        // Focus loss is detected from the paramString text; focus-gained events are accepted but
        // change nothing.
        if (eventString.contains("FOCUS_LOST")) {
            EditorManager.resetInsertTime();
        }
    }
}
