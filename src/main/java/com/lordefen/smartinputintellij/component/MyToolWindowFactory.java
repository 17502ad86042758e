/*
 * Fills a tool window by passing it to the project's MyToolWindowView service, which builds the
 * actual content; the factory itself keeps no state.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;

import org.jetbrains.annotations.NotNull;

public class MyToolWindowFactory implements ToolWindowFactory {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
                MyToolWindowView toolWindowView = project.getService(MyToolWindowView.class);
        toolWindowView.initToolWindow(toolWindow);
    }
}
