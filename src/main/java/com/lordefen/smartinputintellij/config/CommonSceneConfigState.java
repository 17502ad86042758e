/*
 * Keeps per-project switch scenes for comments and persists them to CommonSceneConfigState.xml.
 * One scene covers single-line and one covers multi-line comments, and both default to enabled
 * with Chinese as the target. SwitchSceneConverter turns each scene into a stored option value.
 */
package com.lordefen.smartinputintellij.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.SwitchScene;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
        name = "SmartInputSourceCommonSceneConfigState",
        storages = {@Storage("CommonSceneConfigState.xml")}
)
public class CommonSceneConfigState implements PersistentStateComponent<CommonSceneConfigState> {

    //-------------------------------------- 注释场景配置 ---------------------------------------
    /**
     * 单行注释
     */
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene singleAnnotateScene = new SwitchScene(LanguageType.CHINESE, "singleAnnotate", "单行注释", true, "光标处于单行注释区域切换为中文");
    /**
     * 多行注释
     */
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene multilineAnnotateScene = new SwitchScene(LanguageType.CHINESE, "multilineAnnotate", "多行注释", true, "光标处于多行注释区域切换为中文");

    // Project-level service lookup, so each open project holds its own copy of these scenes.
    public static CommonSceneConfigState commonSceneConfigState(Project project) {
        return project.getService(CommonSceneConfigState.class);
    }

    @Override
    public @Nullable CommonSceneConfigState getState() {
        // Returning this makes the scene fields the persisted state.
        return this;
    }

    @Override
    public void loadState(@NotNull CommonSceneConfigState state) {
        // Loaded scenes replace the defaults in place on this instance.
        XmlSerializerUtil.copyBean(state, this);
    }

}
