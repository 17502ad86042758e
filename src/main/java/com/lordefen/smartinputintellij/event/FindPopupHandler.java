package com.lordefen.smartinputintellij.event;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.components.JBTextArea;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Tracks whether the Find popup's text area has focus, shared statically by all instances.
 */
public class FindPopupHandler implements EventHandler {
    private static final Logger LOG = Logger.getInstance(FindPopupHandler.class);

    /**
     * Written from the event dispatch thread through both process and the focus listener.
     */
    private static boolean findPopupFocused = false;

    /**
     * Accepts
     *
     * @param event event
     * @return {@code true} if the event is processed by current handler.
     */
    @Override
    public boolean accepts(AWTEvent event) {
        if (!(event instanceof ComponentEvent)) {
            return false;
        }

        if (event.getSource() instanceof Container) {
            Container container = (Container)event.getSource();
            while (container != null) {
                // Only a JBTextArea inside the Find popup is accepted; other components inside it
                // are rejected without searching further up.
                if (container.getClass().getName().contains("com.intellij.find.impl.FindPopupPanel")) {
                    if (event.getSource() instanceof JBTextArea) {
                        // Installing the listener during accepts means focusLost can later clear
                        // the flag, which process never does.
                        attachFocusListener((Container) event.getSource());
                        return true;
                    } else {
                        return false;
                    }
                }

                container = container.getParent();
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Attach focus listener.
     *
     * @param container container
     */
    private void attachFocusListener(Container container) {
        if (null == container.getFocusListeners()) {
            container.addFocusListener(new FocusStateListener());
            return;
        }

        // Adds at most one FocusStateListener per container, however many events arrive.
        for (FocusListener focusListener : container.getFocusListeners()) {
            if (focusListener instanceof FocusStateListener) {
                return;
            }
        }

        container.addFocusListener(new FocusStateListener());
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

        // A resize counts as focus because the popup can be shown or laid out before a focus event
        // arrives.
        if (eventString.contains("FOCUS_GAINED") || eventString.contains("COMPONENT_RESIZED")) {
            findPopupFocused = true;
        }
    }

    /**
     * Is find popup focused boolean.
     *
     * @return the boolean
     */
    public static boolean isFindPopupFocused() {
        return findPopupFocused;
    }

    /**
     * The type Focus state listener.
     */
    static class FocusStateListener implements FocusListener {

        /**
         * Invoked when a component gains the keyboard focus.
         *
         * @param e e
         */
        @Override
        public void focusGained(FocusEvent e) {
            findPopupFocused = true;
        }

        /**
         * Invoked when a component loses the keyboard focus.
         *
         * @param e e
         */
        @Override
        public void focusLost(FocusEvent e) {
            findPopupFocused = false;
        }
    }
}
