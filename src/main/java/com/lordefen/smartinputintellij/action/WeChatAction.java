package com.lordefen.smartinputintellij.action;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the website URL from the remote config in the browser.
 */
public class WeChatAction extends DumbAwareAction {

    public WeChatAction() {
    }

    /**
     * Implement this method to provide your action handler.
     *
     * <p>See doc of {@link AnAction} for details on how the action event is dispatched.</p>
     *
     * @param e Carries information on the invocation place and data available.
     *          The object is not valid after this method returns.
     *          So it should not be stored in fields, or passed to another thread, etc.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Catches every failure, such as a missing config or URL, and writes the stack trace to
        // the log buffer instead of propagating it.
        try {
            BrowserUtil.browse(RemoteConfigState.remoteConfigState().config.getOfficialWebsiteUrl());
        } catch (Throwable ex) {
            LogBuffer.addLog("WeChatAction:" + ThrowableFormatter.stackTraceToString(ex));
        }
    }
}
