/*
 * Toggles automatic input-source switching through AutoSwitchManager, with a menu label that names
 * what a click will do.
 */
package com.lordefen.smartinputintellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;

import org.jetbrains.annotations.NotNull;

public class RestartAutoSwitchAction extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(RestartAutoSwitchAction.class);

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The label reads "Start auto switching" while switching is disabled and "Stop auto
        // switching" while it runs; actionPerformed reads the same flag, so the label and the
        // effect agree.
        e.getPresentation().setText(AutoSwitchManager.isAutoSwitchDisabled()
                ? " 开启自动切换 " : " 停止自动切换 ");
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
        if (AutoSwitchManager.isAutoSwitchDisabled()) {
            AutoSwitchManager.resumeManually();
        } else {
            AutoSwitchManager.stopManually();
        }
    }

}
