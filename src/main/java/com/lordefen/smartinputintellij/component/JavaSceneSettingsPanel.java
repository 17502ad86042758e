/*
 * Builds a Swing settings panel that maps the per-project Java scene configuration to five
 * drop-down lists and one free-text area, and copies values between them in both directions. The
 * constructor stacks the rows vertically on the inherited contentPanel, seeding each combo from
 * its stored SwitchScene. loadSettings sets the widgets from the project's JavaSceneConfigState,
 * isModified compares the widgets with that state, and applySettings writes them back into the
 * same state objects. The custom-scene area shows a gray hint when the stored code is blank;
 * applySettings saves an empty string in place of the hint, and isModified compares through
 * textWithoutHint.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.project.Project;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;
import com.lordefen.smartinputintellij.config.JavaSceneConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.SwitchScene;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

public class JavaSceneSettingsPanel extends SceneSettingsPanel {

    /**
     * Placeholder for the custom-scenes area, in Chinese, describing the entry syntax: a variable
     * name, or method(parameter) with * for any method, commas between parameters, semicolons
     * between scenes, e.g. chineseName;functionName(chineseName). applySettings compares the area
     * text to this exact string, so changing it changes which text counts as no input.
     */
    private static final String customScenesHint = "非注释区域只有字符串字面量可能存在中文，对于某些字符串字面量可以根据变量名称或者方法+参数名称确定为中文场景，那么可以在这里自定义根据变量名称或者方法+参数名称切换，比如代码：String chineseName = \"智能宝贝\";可以确定的是变量chineseName一定是中文字符串，那么可以在这里输入：chineseName，这样在编码的时候当你输入的双引号后输入法自动切换为中文。如果某个方法的入参是中文字符串，比如代码：void functionName(String chineseName){}，那么可以在这里输入：functionName(chineseName)，也可以使用*(chineseName)，表示支持所有方法，多个参数用逗号分隔。多个自定义场景用分号隔开。最后你可以配置成：chineseName;functionName(chineseName)";
    /**
     * Every method re-fetches the state through javaSceneConfigState(project) on each access
     * instead of caching it in a field.
     */
    private final Project project;

    /**
     * The option texts given to each combo here are the same constants that applySettings and
     * loadSettings match selections against.
     */
    private final JComboBox<String> stringLiteralCombo;
    private final JComboBox<String> finalVariableCombo;
    private final JComboBox<String> singleAnnotateCombo;
    private final JComboBox<String> multilineAnnotateCombo;
    private final JComboBox<String> documentAnnotateCombo;
    private final JTextArea customScenesArea;

    public JavaSceneSettingsPanel(Project project) {
        this.project = project;
        // Vertical cursor in pixels; each combo row advances it by ROW_HEIGHT + 8, so the fifth
        // row sits at 30 + 4 * (ROW_HEIGHT + 8).
        int currentY = 30; // 初始位置
        // 字符串字面量
        SwitchScene stringLiteralScene = JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene;
        // String literals are the only scene offering both Chinese and English, which is why
        // applySettings and loadSettings treat this combo separately from the other four.
        stringLiteralCombo = createSceneComboBox(stringLiteralScene,
                currentY,
                100,
                new String[]{CHINESE_OPTION, ENGLISH_OPTION, DISABLED_OPTION});

        // final定义的变量首字母大写
        SwitchScene switchScene = JavaSceneConfigState.javaSceneConfigState(project).finalVariableCapitalScene;
        currentY += ROW_HEIGHT + 8; // 移到下一行
        // The final-variable row offers only uppercase English or disabled, so just its enabled
        // flag is ever stored.
        finalVariableCombo = createSceneComboBox(switchScene,
                currentY,
                100,
                new String[]{UPPERCASE_ENGLISH_OPTION, DISABLED_OPTION});

        // 单行注释
        switchScene = JavaSceneConfigState.javaSceneConfigState(project).singleAnnotateScene;
        currentY += ROW_HEIGHT + 8; // 移到下一行
        singleAnnotateCombo = createSceneComboBox(switchScene,
                currentY,
                100,
                new String[]{CHINESE_OPTION, DISABLED_OPTION});

        // 多行注释
        switchScene = JavaSceneConfigState.javaSceneConfigState(project).multilineAnnotateScene;
        currentY += ROW_HEIGHT + 8; // 移到下一行
        multilineAnnotateCombo = createSceneComboBox(switchScene,
                currentY,
                100,
                new String[]{CHINESE_OPTION, DISABLED_OPTION});

        // 文档注释
        switchScene = JavaSceneConfigState.javaSceneConfigState(project).documentAnnotateScene;
        currentY += ROW_HEIGHT + 8; // 移到下一行
        documentAnnotateCombo = createSceneComboBox(switchScene,
                currentY,
                100,
                new String[]{CHINESE_OPTION, DISABLED_OPTION});

        // 自定义切换场景标签
        currentY += ROW_HEIGHT + 18; // 增加space
        // The label sits ROW_HEIGHT + 18 below the last combo, ten pixels more than the gap
        // between combo rows, and the text area starts 30 pixels below the label.
        JLabel customLabel = new JLabel("自定义字符串字面量切换为中文输入法:");
        customLabel.setBounds(30, currentY, 600, ROW_HEIGHT);
        customLabel.setFont(new Font(null, Font.PLAIN, 14));
        contentPanel.add(customLabel);
        currentY += 30;

        // 自定义切换场景文本区域
        customScenesArea = new JTextArea();
        customScenesArea.setLineWrap(true);
        customScenesArea.setWrapStyleWord(true);
        customScenesArea.setBorder(JBUI.Borders.customLine(new JBColor(Gray._105, Gray._105)));
        customScenesArea.setBounds(30, currentY, 480, 192);
        customScenesArea.setMargin(JBUI.insets(8));
        // The listener gets the same hint string that loadSettings writes into the area in gray
        // when no custom code is stored.
        customScenesArea.addFocusListener(new PlaceholderFocusListener(customScenesArea, customScenesHint));
        contentPanel.add(customScenesArea);

        // Preferred height is the text area's top y plus 100; panelWidth comes from the
        // superclass.
        contentPanel.setPreferredSize(new Dimension(panelWidth, currentY + 100));
    }


    /**
     * Worked case: stored scene enabled with CHINESE while the combo shows English; the enabled
     * flags match, so the first clause is false, but the second clause is true and the panel
     * reports a change. For the final-variable and comment scenes only the enabled flag is
     * compared, matching applySettings, which stores only that flag for them.
     */
    @Override
    public boolean isModified() {
        // Reports whether the combos or text area differ from the stored Java scene config. For
        // string literals it compares the enabled flag and, for an enabled scene, the chosen
        // language.
        return JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.isEnable() != isSwitchAllowed(stringLiteralCombo)
                || (JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.isEnable() && LanguageType.CHINESE.equals(JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.getLanguageType()) && !CHINESE_OPTION.equals(stringLiteralCombo.getSelectedItem()))
                || (JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.isEnable() && LanguageType.ENGLISH.equals(JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.getLanguageType()) && !ENGLISH_OPTION.equals(stringLiteralCombo.getSelectedItem()))

                || JavaSceneConfigState.javaSceneConfigState(project).finalVariableCapitalScene.isEnable() != isSwitchAllowed(finalVariableCombo)

                || JavaSceneConfigState.javaSceneConfigState(project).singleAnnotateScene.isEnable() != isSwitchAllowed(singleAnnotateCombo)
                || JavaSceneConfigState.javaSceneConfigState(project).multilineAnnotateScene.isEnable() != isSwitchAllowed(multilineAnnotateCombo)
                || JavaSceneConfigState.javaSceneConfigState(project).documentAnnotateScene.isEnable() != isSwitchAllowed(documentAnnotateCombo)

                || !Objects.equals(JavaSceneConfigState.javaSceneConfigState(project).customChineseScenes.getCode(), textWithoutHint(customScenesArea, customScenesHint));
    }


    /**
     * Mutates the SwitchScene objects held by the project's state in place, one scene after
     * another, then replaces the custom-scene code.
     */
    @Override
    public void applySettings() {
        // 字符串字面量
        if (!isSwitchAllowed(stringLiteralCombo)) {
            JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.setEnable(false);
        } else {
            JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.setEnable(true);
            // The language is set only when the selection equals CHINESE_OPTION or ENGLISH_OPTION;
            // any other selection that isSwitchAllowed accepts sets enable to true but leaves the
            // stored language as it was.
            String selectedText = (String) stringLiteralCombo.getSelectedItem();
            if (Objects.equals(CHINESE_OPTION, selectedText)) {
                JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.setLanguageType(LanguageType.CHINESE);
            }
            if (Objects.equals(ENGLISH_OPTION, selectedText)) {
                JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.setLanguageType(LanguageType.ENGLISH);
            }
        }

        // final变量首字母大写
        JavaSceneConfigState.javaSceneConfigState(project).finalVariableCapitalScene.setEnable(isSwitchAllowed(finalVariableCombo));

        // 单行注释
        JavaSceneConfigState.javaSceneConfigState(project).singleAnnotateScene.setEnable(isSwitchAllowed(singleAnnotateCombo));

        // 多行注释
        JavaSceneConfigState.javaSceneConfigState(project).multilineAnnotateScene.setEnable(isSwitchAllowed(multilineAnnotateCombo));

        // 文档注释
        JavaSceneConfigState.javaSceneConfigState(project).documentAnnotateScene.setEnable(isSwitchAllowed(documentAnnotateCombo));

        // 提示文本不作为自定义场景保存
        JavaSceneConfigState.javaSceneConfigState(project).customChineseScenes.setCodeAndEnable(
                Optional.ofNullable(customScenesArea.getText())
                        .filter(text -> !Objects.equals(text, customScenesHint))
                        .orElse("")
        );
    }


    @Override
    public void loadSettings() {
        // A disabled scene selects DISABLED_OPTION whatever its stored language; an enabled scene
        // whose language is neither CHINESE nor ENGLISH leaves the combo's current selection
        // untouched.
        if (!JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.isEnable()) {
            stringLiteralCombo.setSelectedItem(DISABLED_OPTION);
        } else if (Objects.equals(LanguageType.CHINESE, JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.getLanguageType())) {
            stringLiteralCombo.setSelectedItem(CHINESE_OPTION);
        } else if (Objects.equals(LanguageType.ENGLISH, JavaSceneConfigState.javaSceneConfigState(project).stringLiteralScene.getLanguageType())) {
            stringLiteralCombo.setSelectedItem(ENGLISH_OPTION);
        }

        // These four combos take the option returned by resolveLanguageOption for their scene, the
        // counterpart of applySettings storing only their enabled flag.
        finalVariableCombo.setSelectedItem(resolveLanguageOption(JavaSceneConfigState.javaSceneConfigState(project).finalVariableCapitalScene));
        singleAnnotateCombo.setSelectedItem(resolveLanguageOption(JavaSceneConfigState.javaSceneConfigState(project).singleAnnotateScene));
        multilineAnnotateCombo.setSelectedItem(resolveLanguageOption(JavaSceneConfigState.javaSceneConfigState(project).multilineAnnotateScene));
        documentAnnotateCombo.setSelectedItem(resolveLanguageOption(JavaSceneConfigState.javaSceneConfigState(project).documentAnnotateScene));

        // StringUtils.isBlank treats null, empty and whitespace-only code alike, so any of them
        // shows the hint. The color is set on both branches so that stored text never stays gray
        // after the hint was shown.
        if (StringUtils.isBlank(JavaSceneConfigState.javaSceneConfigState(project).customChineseScenes.getCode())) {
            customScenesArea.setText(customScenesHint);
            customScenesArea.setForeground(JBColor.GRAY);
        } else {
            customScenesArea.setText(JavaSceneConfigState.javaSceneConfigState(project).customChineseScenes.getCode());
            customScenesArea.setForeground(JBColor.BLACK);
        }
    }
}
