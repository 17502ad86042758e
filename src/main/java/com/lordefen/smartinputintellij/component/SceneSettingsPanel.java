/*
 * Base for settings pages laid out by absolute coordinates inside a vertically scrolling area.
 * Subclasses add one label and combo box row per switch scene through createSceneComboBox and
 * implement isModified, applySettings and loadSettings. The combo boxes use the fixed option
 * labels below: resolveLanguageOption maps a scene to the label to preselect, and isSwitchAllowed
 * tells whether the disabled label is chosen. textWithoutHint treats placeholder hint text as
 * empty.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.SwitchScene;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public abstract class SceneSettingsPanel extends JPanel {
    protected static final String CHINESE_OPTION = "中文输入法";
    protected static final String ENGLISH_OPTION = "英文输入法";
    protected static final String UPPERCASE_ENGLISH_OPTION = "大写英文输入法";
    protected static final String DISABLED_OPTION = "禁止切换";

    protected JPanel contentPanel;
    protected final int panelWidth = 700;
    protected static final int ROW_HEIGHT = 32;

    /**
     * Both panels use a null layout, so every child needs explicit bounds; the 500-high scroll
     * pane shows a 600-high content area, leaving the last 100 px to scroll into view.
     */
    SceneSettingsPanel() {
        contentPanel = new JPanel();
        contentPanel.setLayout(null);
        contentPanel.setPreferredSize(new Dimension(panelWidth, 600));
        JBScrollPane rightScrollPane = new JBScrollPane(contentPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        rightScrollPane.setBounds(0, 0, panelWidth, 500);
        rightScrollPane.setBorder(JBUI.Borders.empty());
        this.setLayout(null);
        this.add(rightScrollPane);
    }

    abstract boolean isModified();

    abstract void applySettings();

    abstract void loadSettings();

    /**
     * Places a row at topPos with the label at x=30 and the box right after it, both 32 high; for
     * example, labelWidth 120 puts the 150-wide box from x=150 to 300, and the caller must space
     * topPos between rows.
     */
    protected JComboBox<String> createSceneComboBox(SwitchScene scene,
                                                    int topPos, int labelWidth, String[]options) {
        String title = scene.getName();

        // 创建场景标签
        JLabel sceneLabel = new JLabel(title + ":");
        sceneLabel.setBounds(30, topPos, labelWidth, ROW_HEIGHT);
        sceneLabel.setFont(new Font(null, Font.PLAIN, 14));
        contentPanel.add(sceneLabel);

        // 创建下拉选择框
        JComboBox<String> sceneComboBox = new ComboBox<>(options);
        sceneComboBox.setBounds(30 + labelWidth, topPos, 150, ROW_HEIGHT);
        sceneComboBox.setToolTipText(scene.getTip());
        contentPanel.add(sceneComboBox);

        return sceneComboBox;
    }

    /**
     * 是否允许切换
     */
    protected boolean isSwitchAllowed(JComboBox<String> comboBox) {
        // Any selection other than the disabled label, including no selection at all, counts as
        // allowed.
        return !Objects.equals(comboBox.getSelectedItem(), DISABLED_OPTION);
    }

    /**
     * The text of an area as it would be stored: its grey hint counts as empty.
     */
    protected String textWithoutHint(JTextArea area, String hint) {
        // The comparison is exact, so the hint with even one extra character is returned
        // unchanged.
        return Objects.equals(area.getText(), hint) ? "" : area.getText();
    }

    /**
     * 转换选中输入法配置项
     */
    protected String resolveLanguageOption(SwitchScene scene) {
        // 返回下拉选项
        if (!scene.isEnable()) {
            return DISABLED_OPTION;
        }
        // A scene that turns caps lock on shows the uppercase option.
        if (Boolean.TRUE.equals(scene.getCapsLockState())) {
            return UPPERCASE_ENGLISH_OPTION;
        }
        if (LanguageType.ENGLISH.equals(scene.getLanguageType())) {
            return ENGLISH_OPTION;
        }
        if (LanguageType.CHINESE.equals(scene.getLanguageType())) {
            return CHINESE_OPTION;
        }
        // A language type other than English or Chinese, or a null one, yields an empty string,
        // which is not one of the four option labels.
        return "";
    }
}
