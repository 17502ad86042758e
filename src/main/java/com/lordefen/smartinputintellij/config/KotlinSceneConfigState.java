/*
 * Holds the per-project Kotlin input-switching scenes and persists them in
 * KotlinSceneConfigState.xml. The fields and defaults match JavaSceneConfigState, but they are
 * stored under their own state name and file, so the two languages can be set apart. Each scene is
 * saved as one JSON string through its converter. getState gives the platform this live instance,
 * and loadState copies stored values over the defaults and then refreshes the custom scene.
 */
package com.lordefen.smartinputintellij.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.SwitchScene;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "SmartInputSourceKotlinSceneConfigState", storages = {@Storage("KotlinSceneConfigState.xml")})
public class KotlinSceneConfigState implements PersistentStateComponent<KotlinSceneConfigState> {

    // The default targets English until a stored scene replaces it on load.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene stringLiteralScene =
            new SwitchScene(
                    LanguageType.ENGLISH,
                    "stringLiteralEnglish",
                    "字符串字面量",
                    true,
                    "光标处于字符串字面量中切换为输入法");

    // Built with the SwitchScene overload that has an extra boolean after the language.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene finalVariableCapitalScene =
            new SwitchScene(
                    LanguageType.ENGLISH,
                    true,
                    "finalVariableUpper",
                    "不可变常量",
                    true,
                    "光标处于不可变常量定义时切换为大写");

    // This scene and the two that follow default to Chinese.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene singleAnnotateScene =
            new SwitchScene(
                    LanguageType.CHINESE,
                    "singleAnnotate",
                    "单行注释",
                    true,
                    "光标处于单行注释区域切换为中文");

    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene multilineAnnotateScene =
            new SwitchScene(
                    LanguageType.CHINESE,
                    "multilineAnnotate",
                    "多行注释",
                    true,
                    "光标处于多行注释区域切换为中文");

    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene documentAnnotateScene =
            new SwitchScene(
                    LanguageType.CHINESE,
                    "documentAnnotate",
                    "文档注释",
                    true,
                    "光标处于文档注释区域切换为中文");


    // Stored through CustomSwitchSceneConverter, not SwitchSceneConverter, because its type
    // differs; it starts with empty strings and a false flag.
    @OptionTag(converter = CustomSwitchSceneConverter.class)
    public CustomSwitchScene customChineseScenes =
            new CustomSwitchScene(LanguageType.CHINESE, "", "自定义中文切换", false, "");

    // Looked up as a project service, so settings are kept per project and never shared across
    // projects.
    public static KotlinSceneConfigState kotlinSceneConfigState(Project project) {
        return project.getService(KotlinSceneConfigState.class);
    }

    @Nullable
    @Override
    public KotlinSceneConfigState getState() {
        // The platform serializes the returned object, which is this instance, so changes to its
        // public fields are saved as they are.
        return this;
    }

    @Override
    public void loadState(@NotNull KotlinSceneConfigState state) {
        // Overwrites every copied field with the loaded values, so defaults survive only where
        // nothing was stored.
        XmlSerializerUtil.copyBean(state, this);
        // Must come after copyBean, or refreshCode would act on the default custom scene that is
        // about to be replaced.
        customChineseScenes.refreshCode();
    }
}
