/*
 * Attaches focus watchers to tool windows as they are registered, if the window's title or stripe
 * title is listed in the configured Chinese or English tool-window scene. When focus later moves
 * to any component inside such a window, the watcher applies that scene through InputSourceManager
 * and refreshes the input tips. Matching happens once, at registration, against the scene
 * configuration as it stands then. The watchers hold the ToolWindow reference captured when they
 * were created.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.wm.FocusWatcher;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolWindowListener implements ToolWindowManagerListener {

    private static final Logger LOG = Logger.getInstance(ToolWindowListener.class);

    @Override
    public void toolWindowsRegistered(@NotNull List<String> ids, @NotNull ToolWindowManager toolWindowManager) {
        // Each id gets its own try block, so an exception for one tool window is logged and the
        // remaining ids are still processed.
        for (String id : ids) {
            try {
                installFocusWatchers(id, toolWindowManager);
            } catch (Throwable e) {
                LogBuffer.addLog("toolWindowsRegistered exception:" + ThrowableFormatter.stackTraceToString(e));
            }
        }
    }

    /**
     * 为配置了中文或英文场景的工具窗口安装焦点监听
     */
    private void installFocusWatchers(String id, ToolWindowManager toolWindowManager) {
        // The manager can return null for an id; such windows get no watcher.
        final ToolWindow toolWindow = toolWindowManager.getToolWindow(id);
        if (toolWindow == null) {
            return;
        }
        // Either the visible title or the stripe title is enough to match, so a window can be
        // listed under whichever label the scene configuration uses.
        if (GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.contains(toolWindow.getTitle()) || GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.contains(toolWindow.getStripeTitle())) {
            new FocusWatcher() {
                @Override
                protected void focusedComponentChanged(Component component, @Nullable AWTEvent cause) {
                    // The watcher also fires for focus changes outside this window, and the
                    // component can be null, so only components inside the tool window's own
                    // component tree trigger a switch.
                    if (component != null && SwingUtilities.isDescendingFrom(component, toolWindow.getComponent())) {
                        // The scene is switched before tips are refreshed, so the tip shows the
                        // new state; null means the refresh is not tied to an editor.
                        InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene);
                        InputSourceManager.refreshTips(null);
                    }
                }
            }.install(toolWindow.getComponent());
        }
        // This check is independent of the Chinese one, so a window listed in both scenes gets two
        // watchers, and each switches to its own scene on the same focus change.
        if (GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.contains(toolWindow.getTitle()) || GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.contains(toolWindow.getStripeTitle())) {
            new FocusWatcher() {
                @Override
                protected void focusedComponentChanged(Component component, @Nullable AWTEvent cause) {
                    if (component != null && SwingUtilities.isDescendingFrom(component, toolWindow.getComponent())) {
                        InputSourceManager.switchScene(GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene);
                        InputSourceManager.refreshTips(null);
                    }
                }
            }.install(toolWindow.getComponent());
        }
    }
}
