/*
 * Builds the Kotlin page of the scene settings, a column of combo boxes for string literals, final
 * variable names and the three comment kinds, plus a text area for custom Chinese string literal
 * scenes. All three methods read and write the project's KotlinSceneConfigState. loadSettings
 * copies the stored state into the controls, isModified compares the controls with that state, and
 * applySettings writes the controls back. The text area shows HINT_TEXT as a gray placeholder when
 * nothing is stored, and that hint is stripped before the text is compared or saved.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.project.Project;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;
import com.lordefen.smartinputintellij.config.KotlinSceneConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

/**
 * 场景设置面板
 */
public class KotlinSceneSettingsPanel extends SceneSettingsPanel {

    /**
     * Placeholder and format guide for the custom area. Entries are separated by semicolons, and
     * each one is a variable name or a method(param, ...) form, where * stands for any method, as
     * in chineseName;functionName(chineseName). The same string also serves as a sentinel, so a
     * text area holding exactly this text counts as empty.
     */
    private static final String HINT_TEXT = "非注释区域只有字符串字面量可能存在中文，对于某些字符串字面量可以根据变量名称或者方法+参数名称确定为中文场景，那么可以在这里自定义根据变量名称或者方法+参数名称切换，比如代码：val chineseName = \"智能宝贝\"可以确定的是变量chineseName一定是中文字符串，那么可以在这里输入：chineseName，这样在编码的时候当你输入的双引号后输入法自动切换为中文。如果某个方法的入参是中文字符串，比如代码：fun functionName(chineseName:String){}，那么可以在这里输入：functionName(chineseName)，也可以使用*(chineseName)，表示支持所有方法，多个参数用逗号分隔。多个自定义场景用分号隔开。最后你可以配置成：chineseName;functionName(chineseName)";
    /**
     * Key used in every KotlinSceneConfigState.kotlinSceneConfigState lookup; the state is fetched
     * again at each use rather than cached.
     */
    private final Project project;

    private final JComboBox<String> stringLiteralCombo;
    private final JComboBox<String> finalVariableCapitalCombo;
    private final JComboBox<String> singleAnnotateCombo;
    private final JComboBox<String> multilineAnnotateCombo;
    private final JComboBox<String> documentAnnotateCombo;
    /**
     * Holds either the user's custom scene code or HINT_TEXT, depending on what loadSettings found
     * stored.
     */
    private final JTextArea customChineseArea;

    public KotlinSceneSettingsPanel(Project project) {
        this.project = project;

        // Top edge of the next row. Each combo row adds 40, the label adds 50 and the area adds
        // 30, so the combos sit at 30, 70, 110, 150 and 190, the label at 240, the area at 270,
        // and the preferred height is 370.
        int yPosition = 30;

        // 字符串字面量场景
        this.stringLiteralCombo = createSceneComboBox(
                KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene,
                yPosition, 100, new String[]{
                        CHINESE_OPTION,
                        ENGLISH_OPTION,
                        DISABLED_OPTION
                }
        );

        // final 变量名称场景
        yPosition += 40;
        // This scene offers only uppercase English or disabled, not Chinese.
        this.finalVariableCapitalCombo = createSceneComboBox(
                KotlinSceneConfigState.kotlinSceneConfigState(project).finalVariableCapitalScene,
                yPosition, 100, new String[]{
                        UPPERCASE_ENGLISH_OPTION,
                        DISABLED_OPTION
                }
        );

        // 单行注释场景
        yPosition += 40;
        this.singleAnnotateCombo = createSceneComboBox(
                KotlinSceneConfigState.kotlinSceneConfigState(project).singleAnnotateScene,
                yPosition, 100, new String[]{
                        CHINESE_OPTION,
                        DISABLED_OPTION
                }
        );

        // 多行注释场景
        yPosition += 40;
        this.multilineAnnotateCombo = createSceneComboBox(
                KotlinSceneConfigState.kotlinSceneConfigState(project).multilineAnnotateScene,
                yPosition, 100, new String[]{
                        CHINESE_OPTION,
                        DISABLED_OPTION
                }
        );

        // 文档注释场景
        yPosition += 40;
        this.documentAnnotateCombo = createSceneComboBox(
                KotlinSceneConfigState.kotlinSceneConfigState(project).documentAnnotateScene,
                yPosition, 100, new String[]{
                        CHINESE_OPTION,
                        DISABLED_OPTION
                }
        );

        // 自定义标签
        yPosition += 50;
        // The label and area are added to contentPanel with explicit bounds, matching the
        // coordinates given to the combo boxes.
        JLabel customLabel = new JLabel("自定义字符串字面量切换为中文输入法:");
        customLabel.setBounds(30, yPosition, 600, ROW_HEIGHT);
        customLabel.setFont(new Font(null, Font.PLAIN, 14));
        contentPanel.add(customLabel);

        // 自定义文本区域
        yPosition += 30;
        customChineseArea = new JTextArea();
        customChineseArea.setLineWrap(true);
        customChineseArea.setWrapStyleWord(true);
        JBColor borderColor = new JBColor(Gray._105, Gray._105);
        customChineseArea.setBorder(JBUI.Borders.customLine(borderColor));
        // Fixed 480 by 192 box; the line wrapping set above keeps long entries inside this width.
        customChineseArea.setBounds(30, yPosition, 480, 192);
        customChineseArea.setMargin(JBUI.insets(8));
        // The listener gets the same HINT_TEXT that loadSettings and applySettings compare
        // against, so all three must use one string.
        customChineseArea.addFocusListener(new PlaceholderFocusListener(customChineseArea, HINT_TEXT));
        contentPanel.add(customChineseArea);

        // 设置面板总高度
        contentPanel.setPreferredSize(new Dimension(panelWidth, yPosition + 100));
    }

    /**
     * The || chain stops at the first difference. A stored language type that is neither CHINESE
     * nor ENGLISH never triggers the two language checks.
     */
    @Override
    public boolean isModified() {
        // Reports unsaved edits: true when any combo differs from the stored enable flag or, for
        // an enabled string literal scene, from the stored language type, or when the custom text
        // differs from the stored code.
        return KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.isEnable() != isSwitchAllowed(stringLiteralCombo) ||
                (KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.isEnable() && LanguageType.CHINESE.equals(KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.getLanguageType()) && !CHINESE_OPTION.equals(stringLiteralCombo.getSelectedItem())) ||
                (KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.isEnable() && LanguageType.ENGLISH.equals(KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.getLanguageType()) && !ENGLISH_OPTION.equals(stringLiteralCombo.getSelectedItem())) ||
                KotlinSceneConfigState.kotlinSceneConfigState(project).finalVariableCapitalScene.isEnable() != isSwitchAllowed(finalVariableCapitalCombo) ||
                KotlinSceneConfigState.kotlinSceneConfigState(project).singleAnnotateScene.isEnable() != isSwitchAllowed(singleAnnotateCombo) ||
                KotlinSceneConfigState.kotlinSceneConfigState(project).multilineAnnotateScene.isEnable() != isSwitchAllowed(multilineAnnotateCombo) ||
                KotlinSceneConfigState.kotlinSceneConfigState(project).documentAnnotateScene.isEnable() != isSwitchAllowed(documentAnnotateCombo) ||
                !Objects.equals(KotlinSceneConfigState.kotlinSceneConfigState(project).customChineseScenes.getCode(), textWithoutHint(customChineseArea, HINT_TEXT));
    }

    @Override
    public void applySettings() {
        // A disabled combo only clears the enable flag and leaves the stored language type as it
        // was. Re-enabling later keeps that earlier type until a new choice is saved.
        if (!isSwitchAllowed(stringLiteralCombo)) {
            KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.setEnable(false);
        } else {
            KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.setEnable(true);
            // The language type is set only when the selection equals one of the two options; any
            // other item leaves it unchanged.
            String selectedItem = (String) stringLiteralCombo.getSelectedItem();
            if (Objects.equals(CHINESE_OPTION, selectedItem)) {
                KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.setLanguageType(LanguageType.CHINESE);
            }
            if (Objects.equals(ENGLISH_OPTION, selectedItem)) {
                KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.setLanguageType(LanguageType.ENGLISH);
            }
        }

        // These four scenes store only their enable flag, taken from isSwitchAllowed on each
        // combo.
        KotlinSceneConfigState.kotlinSceneConfigState(project).finalVariableCapitalScene.setEnable(isSwitchAllowed(finalVariableCapitalCombo));
        KotlinSceneConfigState.kotlinSceneConfigState(project).singleAnnotateScene.setEnable(isSwitchAllowed(singleAnnotateCombo));
        KotlinSceneConfigState.kotlinSceneConfigState(project).multilineAnnotateScene.setEnable(isSwitchAllowed(multilineAnnotateCombo));
        KotlinSceneConfigState.kotlinSceneConfigState(project).documentAnnotateScene.setEnable(isSwitchAllowed(documentAnnotateCombo));
        // Text equal to HINT_TEXT, or a null result, is saved as an empty string, so an untouched
        // placeholder never becomes a custom scene.
        KotlinSceneConfigState.kotlinSceneConfigState(project).customChineseScenes.setCodeAndEnable(
                Optional.ofNullable(customChineseArea.getText()).filter(s -> !Objects.equals(s, HINT_TEXT)).orElse("")
        );
    }

    @Override
    public void loadSettings() {
        // The disabled state is checked first, so an enabled scene with a language type other than
        // CHINESE or ENGLISH leaves the combo's current selection untouched.
        if (!KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.isEnable()) {
            this.stringLiteralCombo.setSelectedItem(DISABLED_OPTION);
        } else if (Objects.equals(LanguageType.CHINESE, KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.getLanguageType())) {
            this.stringLiteralCombo.setSelectedItem(CHINESE_OPTION);
        } else if (Objects.equals(LanguageType.ENGLISH, KotlinSceneConfigState.kotlinSceneConfigState(project).stringLiteralScene.getLanguageType())) {
            this.stringLiteralCombo.setSelectedItem(ENGLISH_OPTION);
        }
        // The other scenes map their stored state to a combo item through resolveLanguageOption
        // from SceneSettingsPanel.
        this.finalVariableCapitalCombo.setSelectedItem(resolveLanguageOption(KotlinSceneConfigState.kotlinSceneConfigState(project).finalVariableCapitalScene));
        this.singleAnnotateCombo.setSelectedItem(resolveLanguageOption(KotlinSceneConfigState.kotlinSceneConfigState(project).singleAnnotateScene));
        this.multilineAnnotateCombo.setSelectedItem(resolveLanguageOption(KotlinSceneConfigState.kotlinSceneConfigState(project).multilineAnnotateScene));
        this.documentAnnotateCombo.setSelectedItem(resolveLanguageOption(KotlinSceneConfigState.kotlinSceneConfigState(project).documentAnnotateScene));
        // isBlank covers null, empty and whitespace-only codes. A stored code of only spaces is
        // replaced by the hint here, and a later applySettings stores it as an empty string.
        if (StringUtils.isBlank(KotlinSceneConfigState.kotlinSceneConfigState(project).customChineseScenes.getCode())) {
            this.customChineseArea.setText(HINT_TEXT);
            // Gray marks the text as a placeholder and not as user input.
            this.customChineseArea.setForeground(JBColor.GRAY); // 设置灰色文字
        } else {
            this.customChineseArea.setText(KotlinSceneConfigState.kotlinSceneConfigState(project).customChineseScenes.getCode());
            // Restores normal text color, since the area may still be gray from showing the hint.
            this.customChineseArea.setForeground(JBColor.BLACK); // 设置正常文字颜色
        }
    }
}
