/*
 * Builds the content of a project tool window around a UsageStatsPanel and persists a small view
 * state in the workspace file. The constructor creates the panel, initToolWindow attaches it as a
 * tab and records the window's content manager, and getState reads the selected tab index from
 * that manager only after initToolWindow has run. loadState replaces the whole state object with
 * the one the platform restored.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.OptionTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The state is stored under this name in the project workspace file, which holds the user's local
 * workspace settings rather than shared project settings.
 */
@State(name = "SmartInputSourceToolWindow", storages = {@Storage("$PRODUCT_WORKSPACE_FILE$")})
public class MyToolWindowView implements Disposable, PersistentStateComponent<MyToolWindowView.ViewState> {
    // Null until initToolWindow runs, which is why getState checks it before reading the
    // selection.
    private ContentManager myContentManager;

    private ViewState state = new ViewState();

    // The XML binder maps these public fields to tags and attributes; selectedIndex is the only
    // field this class writes itself.
    static class ViewState {
        @OptionTag(tag = "is-autoscroll-to-source", nameAttribute = "")
        public boolean autoScrollToSource;
        @OptionTag(tag = "todo-filter", nameAttribute = "", valueAttribute = "name")
        public String todoFilter;
        @Attribute("selected-index")
        public int selectedIndex;
    }

    private final UsageStatsPanel myToolWindowPanel;

    public MyToolWindowView(Project project) {
        this.myToolWindowPanel = new UsageStatsPanel(project);
    }

    // 初始化 ToolWindow 内容
    public void initToolWindow(@NotNull ToolWindow toolWindow) {
        // 获取 ContentManager
        myContentManager = toolWindow.getContentManager();

        // 创建 Content 并添加到 ToolWindow
        Content content = ContentFactory.getInstance().createContent(myToolWindowPanel, "Statistics", false);
        // The panel becomes one non-lockable tab titled Statistics, so when it is selected its
        // index is 0.
        myContentManager.addContent(content);
    }

    @Override
    public void dispose() {
    }


    /**
     * 从持久化文件恢复数据
     */
    @Override
    public void loadState(@NotNull ViewState state) {
        this.state = state;
    }

    /**
     * 数据存储到持久化文件
     */
    @Override
    public @Nullable ViewState getState() {
        if (myContentManager != null) {
            Content selectedContent = myContentManager.getSelectedContent();
            // -1 marks that no tab is selected; with the single Statistics tab selected, the saved
            // index is 0.
            state.selectedIndex = selectedContent == null ? -1 : myContentManager.getIndexOfContent(selectedContent);
        }
        return this.state;
    }

}
