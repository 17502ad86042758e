/*
 * Holds the application-wide plugin settings and persists them to BaseConfigState.xml through the
 * platform's PersistentStateComponent mechanism. These cover the switch tip mode, exit behaviour,
 * caret colours per input state, window-activation strategy, remedy flags, and the chosen Chinese
 * and English input sources. getState returns this instance so its public fields are what gets
 * serialized, and loadState copies loaded values into it. The getters turn stored display names
 * into usable values: colour names become JBColor through colorRgbMap, and unset input-source
 * names become platform-dependent defaults.
 */
package com.lordefen.smartinputintellij.config;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.lordefen.smartinputintellij.constant.ActiveChangeStrategy;
import com.lordefen.smartinputintellij.constant.InputMethod;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.constant.ShowSwitchTipType;
import com.lordefen.smartinputintellij.model.KeyValuePair;
import com.lordefen.smartinputintellij.os.MacInputSourceCommand;
import com.lordefen.smartinputintellij.service.NotifyService;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.lordefen.smartinputintellij.constant.ColorMap.colorRgbMap;

/**
 * 基础配置ComponentState
 */
@State(
        name = "SmartInputBaseConfigState",
        storages = {@Storage("BaseConfigState.xml")}
)
public class BaseConfigState implements Disposable, PersistentStateComponent<BaseConfigState> {

    /**
     * 切换提示类型
     */
    public ShowSwitchTipType showSwitchTipType = ShowSwitchTipType.SCENES;
    /**
     * 停止自动切换提示标识，true代表停止自动切换提示
     */
    public boolean stopAutoSwitchTip = false;

    /**
     * 退出时切换的输入语言，默认不切换
     */
    public String languageChangeWhenExit = "不切换";
    /**
     * 英文输入状态光标颜色
     */
    public String englishCaretColor = "灰色";
    /**
     * 中文输入状态光标颜色
     */
    public String chineseCaretColor = "红色";
    /**
     * 大写锁定输入状态光标颜色
     */
    public String capsLockCaretColor = "金色";
    /**
     * 活跃窗口切换策略
     */
    public ActiveChangeStrategy activeChangeStrategy = ActiveChangeStrategy.STOP_UNTIL_CODE_AREA;
    /**
     * 补救措施
     */
    public boolean inputRemedy = true;
    /**
     * 自动生成自定义场景
     */
    public boolean autoGenerateCustomScene = true;
    /**
     * 中文输入源
     */
    public String chineseInputSourceName;
    /**
     * 英文输入源
     */
    public String englishInputSourceName;

    // Looks the colour name up in colorRgbMap and expects an "r,g,b" string. For example,
    // "128,128,128" becomes one Color used for both the light and the dark theme. Any other part
    // count falls back to gray 187.
    public Color getEnglishCaretColor() {
        List<Integer> rgbInt = Arrays.stream(colorRgbMap.get(englishCaretColor).split(","))
                .map(Integer::parseInt)
                .collect(Collectors.toList());
        if (rgbInt.size() != 3) {
            return new JBColor(Gray._187, Gray._187);
        }
        return new JBColor(new Color(rgbInt.get(0), rgbInt.get(1), rgbInt.get(2)), new Color(rgbInt.get(0), rgbInt.get(1), rgbInt.get(2)));
    }

    // Uses the same parsing as the English caret colour, but a wrong part count falls back to red.
    public Color getChineseCaretColor() {
        List<Integer> rgbInt = Arrays.stream(colorRgbMap.get(chineseCaretColor).split(","))
                .map(Integer::parseInt)
                .collect(Collectors.toList());
        if (rgbInt.size() != 3) {
            return JBColor.red;
        }
        return new JBColor(new Color(rgbInt.get(0), rgbInt.get(1), rgbInt.get(2)), new Color(rgbInt.get(0), rgbInt.get(1), rgbInt.get(2)));
    }

    // Uses the same "r,g,b" parsing, with red as the fallback.
    public Color getCapsLockCaretColor() {
        List<Integer> rgbInt = Arrays.stream(colorRgbMap.get(capsLockCaretColor).split(","))
                .map(Integer::parseInt)
                .collect(Collectors.toList());
        if (rgbInt.size() != 3) {
            return JBColor.red;
        }
        return new JBColor(new Color(rgbInt.get(0), rgbInt.get(1), rgbInt.get(2)), new Color(rgbInt.get(0), rgbInt.get(1), rgbInt.get(2)));
    }

    // The value is stored as a display-name string and converted on each read by
    // LanguageType.convertByName.
    public LanguageType getLanguageChangeWhenExit() {
        return LanguageType.convertByName(languageChangeWhenExit);
    }

    // Checks the stored value first, then on Windows the stored English name or a fixed default.
    // On macOS it takes a simplified-pinyin source if the system map has one. Otherwise it shows a
    // balloon asking the user to install a Chinese input method and returns null.
    public String getChineseInputSourceName() {
        if (this.chineseInputSourceName != null) {
            return this.chineseInputSourceName;
        }
        if (SystemInfoRt.isWindows) {
            return Objects.requireNonNullElse(this.englishInputSourceName, "微软拼音");
        }
        if (SystemInfoRt.isMac) {
            if (MacInputSourceCommand.SYSTEM_INPUT_SOURCE_MAP.containsKey(InputMethod.PINYIN_SIMPLIFIED.getDisplayName())) {
                return InputMethod.PINYIN_SIMPLIFIED.getDisplayName();
            } else {
                // Reached only when no simplified-pinyin source exists. It returns the first key
                // that is not ABC, in the map's iteration order. If ABC is the only source, the
                // loop finds nothing and falls through to the notice.
                for (Map.Entry<String, KeyValuePair> entry : MacInputSourceCommand.SYSTEM_INPUT_SOURCE_MAP.entrySet()) {
                    if (Objects.equals(entry.getKey(), InputMethod.ABC.getDisplayName())) {
                        continue;
                    }
                    return entry.getKey();
                }
            }
        }
        NotifyService.showBalloon("没有检测到您安装的中文输入法，" +
                "请安装中文输入法，如果检测错误，请通过微信公众号“开发效率”进行反馈！");
        return null;
    }

    // Returns the stored value, or on Windows the stored Chinese name or the fixed default. On
    // macOS it returns the ABC source, and on other systems it returns null without any notice.
    public String getEnglishInputSourceName() {
        if (this.englishInputSourceName != null) {
            return this.englishInputSourceName;
        }
        if (SystemInfoRt.isWindows) {
            return Objects.requireNonNullElse(this.chineseInputSourceName, "微软拼音");
        }
        if (SystemInfoRt.isMac) {
            return InputMethod.ABC.getDisplayName();
        }
        return null;
    }

    @Override
    public void dispose() {

    }

    // Application-level service lookup, so every caller shares one instance.
    public static BaseConfigState baseConfigState() {
        return ApplicationManager.getApplication().getService(BaseConfigState.class);
    }

    @Override
    public @Nullable BaseConfigState getState() {
        // Returning this makes the public fields themselves the persisted state.
        return this;
    }

    @Override
    public void loadState(@NotNull BaseConfigState state) {
        // Overwrites this instance's fields with the loaded ones, so existing references to the
        // service keep seeing the new values.
        XmlSerializerUtil.copyBean(state, this);
    }

}
