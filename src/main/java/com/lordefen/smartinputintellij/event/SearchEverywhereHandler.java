/*
 * When the Search Everywhere scene is enabled, it reacts to component events from inside a
 * container whose class name contains "SearchEverywhereUI". On focus gain or resize, it notifies
 * AutoSwitchManager, switches InputSourceManager to that configured scene and refreshes tips, at
 * most once per second.
 */
package com.lordefen.smartinputintellij.event;

import com.intellij.openapi.diagnostic.Logger;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;
import com.lordefen.smartinputintellij.startup.InputSourceManager;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.ComponentEvent;

/**
 * Handles events of the Search Everywhere popup.
 */
public class SearchEverywhereHandler implements EventHandler {

    private static final Logger LOG = Logger.getInstance(SearchEverywhereHandler.class);

    /**
     * Time of the last scene switch in milliseconds; it is static, so all instances share one
     * throttle.
     */
    private static long lastTriggerTime = 0L;

    /**
     * Accepts
     *
     * @param event event
     * @return {@code true} if the event is processed by current handler.
     */
    @Override
    public boolean accepts(AWTEvent event) {

        // The config flag is checked first, so a disabled scene rejects every event before any
        // parent walk.
        if (!GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene.isEnable()) {
            return false;
        }

        if (!(event instanceof ComponentEvent)) {
            return false;
        }

        if (event.getSource() instanceof Container) {
            Container container = (Container)event.getSource();
            // The source or any ancestor with a matching class name accepts the event;
            // non-Container sources are rejected.
            while (container != null) {
                if (container.getClass().getName().contains("SearchEverywhereUI")) {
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

        if (eventString.contains("FOCUS_GAINED") || eventString.contains("COMPONENT_RESIZED")) {
            // Throttle example: a switch at 5000 and a resize at 5400 give 400 < 1000, so it is
            // skipped. A burst of focus and resize events while the popup opens causes one switch.
            if (Math.abs(System.currentTimeMillis() - lastTriggerTime) < 1000) {
                return;
            }

            lastTriggerTime = System.currentTimeMillis();
            // AutoSwitchManager hears of the scene before InputSourceManager switches to it, and
            // tips refresh last so they show the new scene.
            AutoSwitchManager.onSceneChanged(GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene);
            InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene);
            InputSourceManager.refreshTips(null);
        }
    }
}
