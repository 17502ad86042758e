/*
 * Menu action whose label shows either activation or settings, depending on license state; either
 * way, a click opens the plugin's SmartInputSettings page.
 */
package com.lordefen.smartinputintellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.lordefen.smartinputintellij.component.SmartInputSettings;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.util.StringHelper;

import org.jetbrains.annotations.NotNull;

public class OpenSettingAction extends DumbAwareAction {

    @Override
    public void update(@NotNull AnActionEvent e) {
        // The label reads "Activate plugin" when needsActivation holds and "Plugin settings"
        // otherwise; update runs before the menu is shown, so the label follows the current
        // license.
        e.getPresentation().setText(needsActivation() ? " 激活插件 " : " 插件设置 ");
    }

    /**
     * True only for a license that is not effective but already has a non-blank UUID; an effective
     * license or a blank UUID both give the settings label.
     */
    private boolean needsActivation() {
        return !UserState.userState().licenseInfo.isEffective()
                && !StringHelper.isBlank(UserState.userState().licenseInfo.getUuid());
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
        // The dialog opens later on the event dispatch thread with the default modality, not
        // inside the action call.
        ApplicationManager.getApplication().invokeLater(() -> {
            ShowSettingsUtil.getInstance().showSettingsDialog(e.getProject(), SmartInputSettings.class);
        }, ModalityState.defaultModalityState());
    }
}
