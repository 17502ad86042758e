/*
 * Dumps the license info, base config and general scene config as JSON into LogBuffer and flushes
 * it. It then asks the user whether to copy the license UUID to the system clipboard.
 */
package com.lordefen.smartinputintellij.action;

import com.alibaba.fastjson.JSON;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.ui.Messages;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.util.LogBuffer;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import org.jetbrains.annotations.NotNull;

public class CheckUuidAction extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(CheckUuidAction.class);

    public CheckUuidAction() {
    }

    public void actionPerformed(@NotNull AnActionEvent e) {
        try {
            // The license entry is labelled with LOG_PREFIX and the two config entries with
            // readable labels; fastjson serializes all three before the flush.
            LogBuffer.addLog(LOG_PREFIX + JSON.toJSONString(UserState.userState().licenseInfo));
            LogBuffer.addLog("baseConfigState:" + JSON.toJSONString(BaseConfigState.baseConfigState()));
            LogBuffer.addLog("generalSceneConfigState:" + JSON.toJSONString(GeneralSceneConfigState.generalSceneConfigState()));
            LogBuffer.flushLogs();

            // The dialog says the error log was submitted and offers a copy-UUID button.
            // showYesNoDialog returns 0 for that first button, so Cancel or closing the dialog
            // copies nothing.
            if (0 == Messages.showYesNoDialog("错误日志已经反馈成功，复制UUID发送给微信公众号“编程小助手”，我们将尽快帮你排查问题。", "反馈错误日志", "复制UUID", "取消", Messages.getInformationIcon())) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(UserState.userState().licenseInfo.getUuid()), null);
            }

        } catch (Throwable throwable) {
            // Any failure, including a null license info, is only logged as a warning and never
            // reaches the caller.
            LOG.warn("CheckUuidActionException:", throwable);
        }
    }

    public static final String LOG_PREFIX = "0o00o0o00ooo0o:";
}
