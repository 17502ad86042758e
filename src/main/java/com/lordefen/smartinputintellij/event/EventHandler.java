package com.lordefen.smartinputintellij.event;

import java.awt.AWTEvent;

/**
 * The type Event handler.
 */
public interface EventHandler {
    /**
     * Accepts
     *
     * @param event event
     * @return {@code true} if the event is processed by current handler.
     */
    boolean accepts(AWTEvent event);

    /**
     * Process the event.
     *
     * @param event event
     */
    void process(AWTEvent event);
}
