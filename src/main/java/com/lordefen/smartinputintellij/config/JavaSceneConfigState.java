/*
 * Holds the per-project Java input-switching scenes and persists them in JavaSceneConfigState.xml
 * through IntelliJ's PersistentStateComponent. Each scene field is written as one JSON string by
 * its converter, so a field added to SwitchScene changes the stored JSON without any change here.
 * The platform calls getState to save this same instance and loadState to copy stored values over
 * it. Field initializers act as defaults when nothing is stored, and the custom scene is refreshed
 * after each load.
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

@State(name = "SmartInputSourceJavaSceneConfigState", storages = {@Storage("JavaSceneConfigState.xml")})
public class JavaSceneConfigState implements PersistentStateComponent<JavaSceneConfigState> {

    // The default targets English and stands until loadState copies a stored scene over it.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene stringLiteralScene =
            new SwitchScene(
                    LanguageType.ENGLISH,
                    "stringLiteralEnglish",
                    "字符串字面量",
                    true,
                    "光标处于字符串字面量中切换为输入法");

    // Uses the SwitchScene constructor that takes an extra boolean right after the language,
    // unlike the other scenes here.
    @OptionTag(converter = SwitchSceneConverter.class)
    public SwitchScene finalVariableCapitalScene =
            new SwitchScene(
                    LanguageType.ENGLISH,
                    true,
                    "finalVariableUpper",
                    "不可变常量",
                    true,
                    "光标处于不可变常量定义时切换为大写");

    // The three comment scenes default to Chinese, while the two scenes above target English.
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

    // Uses its own converter because it is a different type; it starts with empty strings and a
    // false flag.
    @OptionTag(converter = CustomSwitchSceneConverter.class)
    public CustomSwitchScene customChineseScenes =
            new CustomSwitchScene(LanguageType.CHINESE, "", "自定义中文切换", false, "");

    // Looked up as a project-level service, so each open project keeps its own settings; a null
    // project throws a NullPointerException.
    public static JavaSceneConfigState javaSceneConfigState(Project project) {
        return project.getService(JavaSceneConfigState.class);
    }

    @Nullable
    @Override
    public JavaSceneConfigState getState() {
        // Returning this lets the platform serialize the live fields directly, so edits to them
        // are saved without making a copy.
        return this;
    }

    @Override
    public void loadState(@NotNull JavaSceneConfigState state) {
        // copyBean writes the loaded bean's fields onto this instance, replacing the defaults set
        // by the initializers.
        XmlSerializerUtil.copyBean(state, this);
        // Runs after the copy, so refreshCode works on the loaded custom scene and not on the
        // default it replaced.
        customChineseScenes.refreshCode();
    }
}
