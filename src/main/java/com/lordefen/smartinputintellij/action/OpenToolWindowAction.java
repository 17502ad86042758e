/*
 * Shows the "Smart Input" tool window of the event's project. An event with no project throws from
 * requireNonNull, and a project without that window is ignored.
 */
package com.lordefen.smartinputintellij.action;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class OpenToolWindowAction extends DumbAwareAction {
    private static final Logger LOG = Logger.getInstance(OpenToolWindowAction.class);

    public void actionPerformed(@NotNull AnActionEvent e) {
        ToolWindow toolWindow = ToolWindowManager.getInstance(Objects.requireNonNull(e.getProject())).getToolWindow("Smart Input");
        if (null != toolWindow) {
            // show(null) passes no callback to run once the window appears.
            toolWindow.show(null);
        }
    }
}
