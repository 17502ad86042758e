/*
 * Stores the application-wide scenes that decide which input language to switch to. They cover the
 * code area, the Search Everywhere dialog, IdeaVim command mode, the cursor between English
 * letters, Chinese words or capitals, the commit message field, focused tool windows, and new
 * lines in chosen file types. Plain scenes are saved with SwitchSceneConverter and tool-window
 * scenes with ToolWindowSwitchSceneConverter, all in GeneralSceneConfigState.xml. Tool-window
 * scenes keep their targets as a comma-separated code string, which must be parsed again after
 * every load.
 */
package com.lordefen.smartinputintellij.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.ToolWindowSwitchScene;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
        name = "SmartInputGeneralSceneConfigState",
        storages = {@Storage("GeneralSceneConfigState.xml")}
)
public class GeneralSceneConfigState implements PersistentStateComponent<GeneralSceneConfigState> {

    //-------------------------------------- 编码区域场景配置 ---------------------------------------
    /**
     * 编码区域
     */
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene codeAreaScene = new SwitchScene(LanguageType.ENGLISH, "codeArea", "编码区域", true, "光标处于编码区域切换为英文");
    // Enabled by default; switches to English when the Search Everywhere dialog opens.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene searchEverywhereScene = new SwitchScene(LanguageType.ENGLISH,"searchEverywhere", "SearchEverywhere", true, "SearchEverywhere对话框弹出时切换为英文");
    // Enabled by default; targets English when IdeaVim enters command mode.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene ideaVimNormalStateScene = new SwitchScene(LanguageType.ENGLISH,"ideaVimNormalStateScene", "IdeaVim命令模式", true, "IdeaVim进入命令模式时切换为英文");

    //-------------------------------------- 编辑器内场景配置 ---------------------------------------
    /**
     * 英文字母之间切换
     */
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene betweenEnglishLetterScene = new SwitchScene(LanguageType.ENGLISH, "betweenEnglishLetter", "英文字母之间", false, "光标处于英文字母之间切换为英文");
    /**
     * 中文文字之间切换
     */
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene betweenChineseWordsScene = new SwitchScene(LanguageType.CHINESE, "betweenChineseWords", "中文文字之间", true, "光标处于中文文字之间切换为中文");

    /**
     * 大写字母之间切换
     */
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene betweenCapitalScene = new SwitchScene(LanguageType.ENGLISH, true, "betweenUpperLetter", "大写字母之间", true, "光标处于大写字母之间切换为大写");


    // Enabled by default; targets Chinese while the cursor is in the commit message area.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene commitMessageScene = new SwitchScene(LanguageType.CHINESE,"commitMessage", "Git Commit Message", true, "光标处于Git Commit Message区域切换为中文");

    // The code string lists tool window names separated by commas, by default Terminal, Project
    // and Structure.
    @OptionTag(converter = ToolWindowSwitchSceneConverter.class)
    public ToolWindowSwitchScene toolWindowEnglishScene = new ToolWindowSwitchScene(LanguageType.ENGLISH, "Terminal,Project,Structure", "指定ToolWindow切换为英文", true, "指定ToolWindow获取到焦点时切换为英文");
    // Starts with an empty code string, unlike the English tool-window scene.
    @OptionTag(converter = ToolWindowSwitchSceneConverter.class)
    public ToolWindowSwitchScene toolWindowChineseScene = new ToolWindowSwitchScene(LanguageType.CHINESE, "", "指定ToolWindow切换为中文", true, "指定ToolWindow获取到焦点时切换为中文");

    // Reuses the tool-window scene type for file types: the code is a comma-separated list of file
    // types, "md" by default.
    @OptionTag(converter = ToolWindowSwitchSceneConverter.class)
    public ToolWindowSwitchScene newLineChineseFileScene = new ToolWindowSwitchScene(LanguageType.CHINESE, "md", "新起一行时切换为中文", true, "指定文件类型新起一行时切换为中文");

    // Application-level service lookup, so one instance serves every project.
    public static GeneralSceneConfigState generalSceneConfigState() {
        return ApplicationManager.getApplication().getService(GeneralSceneConfigState.class);
    }

    // Returning this makes the scene fields the persisted state.
    @Override
    public @Nullable GeneralSceneConfigState getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull GeneralSceneConfigState state) {
        XmlSerializerUtil.copyBean(state, this);
        // After copyBean replaces the scene objects, their title lists are parsed from the loaded
        // codes again.
        toolWindowEnglishScene.refreshCode();
        toolWindowChineseScene.refreshCode();
        newLineChineseFileScene.refreshCode();
    }

}
