/*
 * Builds the global input-method settings form: combo boxes for the Chinese and English input
 * sources, the language to switch to on leaving the IDE, three caret colours, the active-change
 * strategy and the switch tip style, plus three checkboxes and an offline licence box. Rows are
 * placed by absolute bounds, and yPos advances only for rows that are actually added, so hidden
 * rows leave no gap. loadSettings copies BaseConfigState into the widgets, isModified compares
 * each widget with its stored value, and applySettings writes them back and may activate a
 * licence, so all three must cover the same fields. Enum-backed settings pass through their combos
 * as description strings.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfoRt;
import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.constant.ActiveChangeStrategy;
import com.lordefen.smartinputintellij.constant.ColorMap;
import com.lordefen.smartinputintellij.constant.InputMethod;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.constant.ShowSwitchTipType;
import com.lordefen.smartinputintellij.os.MacInputSourceCommand;
import com.lordefen.smartinputintellij.os.WindowsInputMethodManagerJni;
import com.lordefen.smartinputintellij.util.ServerUrlBuilder;
import com.lordefen.smartinputintellij.util.StringHelper;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class InputMethodSettingsPanel extends SceneSettingsPanel {
    private final JComboBox<String> chineseInputCombo;
    private final JComboBox<String> englishInputCombo;
    private final JCheckBox inputRemedyCheck;
    private final JCheckBox autoGenerateCustomSceneCheck;
    private final JComboBox<String> showSwitchTipCombo;
    private final JCheckBox stopAutoSwitchTipCheck;
    private final JComboBox<String> languageChangeOnExitCombo;
    private final JComboBox<String> englishCaretColorCombo;
    private final JComboBox<String> chineseCaretColorCombo;
    private final JComboBox<String> capsLockCaretColorCombo;
    private final JComboBox<String> activeChangeStrategyCombo;
    private final JTextArea licenseTextArea;

    public InputMethodSettingsPanel() {
        // Rows start at y=30; each visible row adds 40, the licence label adds 30 and the licence
        // text area adds 70.
        int yPos = 30;
        Font labelFont = new Font(null, Font.PLAIN, 14);
        // The purchase banner appears only when the licence is not effective and a uuid is
        // present. A blank uuid hides it even when the licence is not effective. The same test
        // decides whether the licence label and text area are shown below.
        if (!UserState.userState().licenseInfo.isEffective() && !StringHelper.isBlank(UserState.userState().licenseInfo.getUuid())) {
            JButton purchaseLink = new JButton("SmartInput使用期限已到，无法为您自动切换输入法，点击链接激活插件。");
            purchaseLink.setBounds(30, yPos, 570, ROW_HEIGHT);
            purchaseLink.setFont(new Font(null, Font.PLAIN, 15));
            // Both JBColor arguments are equal, so the link blue is the same in light and dark
            // themes.
            purchaseLink.setForeground(new JBColor(new Color(107, 154, 249), new Color(107, 154, 249)));
            purchaseLink.setOpaque(false);
            // With no content fill and no border, the button draws as plain coloured text that
            // acts like a link.
            purchaseLink.setContentAreaFilled(false);
            purchaseLink.setBorderPainted(false);
            purchaseLink.addActionListener(e -> BrowserUtil.browse(ServerUrlBuilder.buildPurchaseUrl()));
            contentPanel.add(purchaseLink);
            yPos += 40;
        }

        JLabel chineseLabel = new JLabel("选择中文输入法:");
        chineseLabel.setFont(labelFont);
        chineseLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(chineseLabel);

        // On macOS the list leaves out the ABC source, so it cannot be picked as Chinese. On
        // Windows it is sorted by name length. On any other OS it is empty.
        chineseInputCombo = new ComboBox<>(getChineseSourceNames());
        if (SystemInfoRt.isMac) {
            chineseInputCombo.setToolTipText("搜狗等第三方输入法需要将默认状态设置为中文");
        }
        // Labels occupy x=30 to 180 and controls start at x=180; every row below uses the same
        // split.
        chineseInputCombo.setBounds(180, yPos, 100, ROW_HEIGHT);
        contentPanel.add(chineseInputCombo);
        yPos += 40;

        JLabel englishLabel = new JLabel("选择英文输入法:");
        englishLabel.setFont(labelFont);
        englishLabel.setBounds(30, yPos, 150, ROW_HEIGHT);

        // The English combo is always built, even on Windows where it is never added to the panel.
        // isModified, applySettings and loadSettings read it on every platform, so it must not
        // be null.
        englishInputCombo = new ComboBox<>(getAllSourceNames());
        englishInputCombo.setToolTipText("搜狗等第三方输入法需要将默认状态设置为英文");
        englishInputCombo.setBounds(180, yPos, 100, ROW_HEIGHT);
        // The English input method is only selectable on macOS
        if (SystemInfoRt.isMac) {
            contentPanel.add(englishLabel);
            contentPanel.add(englishInputCombo);
            // yPos advances only on macOS, so on Windows the next row takes this row's place.
            yPos += 40;
        }

        JLabel languageExitLabel = new JLabel("离开IDE切换输入法:");
        languageExitLabel.setFont(labelFont);
        languageExitLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(languageExitLabel);
        // The stored languageChangeWhenExit string is compared with these option strings directly,
        // with no conversion.
        languageChangeOnExitCombo = new ComboBox<>(getLanguageChoices());
        languageChangeOnExitCombo.setBounds(180, yPos, 100, ROW_HEIGHT);
        contentPanel.add(languageChangeOnExitCombo);
        yPos += 40;

        JLabel englishColorLabel = new JLabel("英文状态时光标颜色:");
        englishColorLabel.setFont(labelFont);
        englishColorLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(englishColorLabel);
        // All three colour combos list the keys of ColorMap.colorRgbMap, so the stored colour is a
        // key name, not an RGB value, and the option order follows that map's key iteration.
        englishCaretColorCombo = new ComboBox<>(ColorMap.colorRgbMap.keySet().toArray(new String[0]));
        englishCaretColorCombo.setBounds(180, yPos, 100, ROW_HEIGHT);
        contentPanel.add(englishCaretColorCombo);
        yPos += 40;

        JLabel chineseColorLabel = new JLabel("中文状态时光标颜色:");
        chineseColorLabel.setFont(labelFont);
        chineseColorLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(chineseColorLabel);
        chineseCaretColorCombo = new ComboBox<>(ColorMap.colorRgbMap.keySet().toArray(new String[0]));
        chineseCaretColorCombo.setBounds(180, yPos, 100, ROW_HEIGHT);
        contentPanel.add(chineseCaretColorCombo);
        yPos += 40;

        JLabel capsLockColorLabel = new JLabel("大写锁定时光标颜色:");
        capsLockColorLabel.setFont(labelFont);
        capsLockColorLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(capsLockColorLabel);
        capsLockCaretColorCombo = new ComboBox<>(ColorMap.colorRgbMap.keySet().toArray(new String[0]));
        capsLockCaretColorCombo.setBounds(180, yPos, 100, ROW_HEIGHT);
        contentPanel.add(capsLockCaretColorCombo);
        yPos += 40;

        JLabel activeChangeLabel = new JLabel("主动切换输入法后:");
        activeChangeLabel.setFont(labelFont);
        activeChangeLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(activeChangeLabel);
        activeChangeStrategyCombo = new ComboBox<>(ActiveChangeStrategy.toDescriptionArray());
        // This combo is 340 px wide, where most combos here are 100.
        activeChangeStrategyCombo.setBounds(180, yPos, 340, ROW_HEIGHT);
        contentPanel.add(activeChangeStrategyCombo);
        yPos += 40;

        JLabel switchTipLabel = new JLabel("浮动跟随提醒信息:");
        switchTipLabel.setFont(labelFont);
        switchTipLabel.setBounds(30, yPos, 150, ROW_HEIGHT);
        contentPanel.add(switchTipLabel);
        // The options are ShowSwitchTipType descriptions. loadSettings and isModified go through
        // getDescription, and applySettings maps the selection back with
        // ShowSwitchTipType.convert.
        showSwitchTipCombo = new ComboBox<>(ShowSwitchTipType.toDescriptionArray());
        showSwitchTipCombo.setBounds(180, yPos, 150, ROW_HEIGHT);
        contentPanel.add(showSwitchTipCombo);
        yPos += 40;

        stopAutoSwitchTipCheck = new JCheckBox("启停自动切换时底部气泡提醒");
        stopAutoSwitchTipCheck.setFont(labelFont);
        stopAutoSwitchTipCheck.setBounds(30, yPos, 300, ROW_HEIGHT);
        stopAutoSwitchTipCheck.setToolTipText("输入法发生变化时提醒用户");
        contentPanel.add(stopAutoSwitchTipCheck);
        yPos += 40;

        inputRemedyCheck = new JCheckBox("从英文切换到中文输入时补救之前的输入");
        inputRemedyCheck.setFont(labelFont);
        inputRemedyCheck.setBounds(30, yPos, 400, ROW_HEIGHT);
        inputRemedyCheck.setToolTipText("编辑字符串字面量时如果想输入中文但不知道当前为英文输入法且已经输入部分，切换到中文输入法可以补救之前的输入部分");
        contentPanel.add(inputRemedyCheck);
        yPos += 40;

        autoGenerateCustomSceneCheck = new JCheckBox("根据主动切换输入法操作自动生成“自定义字符串字面量切换为中文输入法”配置");
        autoGenerateCustomSceneCheck.setFont(labelFont);
        autoGenerateCustomSceneCheck.setBounds(30, yPos, 590, ROW_HEIGHT);
        autoGenerateCustomSceneCheck.setToolTipText("开始输入字符串字面量时，如果主动切换输入法，插件将其记录到自定义字符串字面量场景，\n下次再输入相同类型的字符串字面量时将自动切换输入法");
        contentPanel.add(autoGenerateCustomSceneCheck);
        yPos += 40;

        if (!UserState.userState().licenseInfo.isEffective() && !StringHelper.isBlank(UserState.userState().licenseInfo.getUuid())) {
            JLabel licenseLabel = new JLabel("离线激活License:");
            licenseLabel.setBounds(30, yPos, 500, ROW_HEIGHT);
            licenseLabel.setFont(new Font(null, Font.PLAIN, 14));

            contentPanel.add(licenseLabel);
            // The label advances only 30 px, so the text area sits directly under it.
            yPos += 30;
        }
        // The text area is always created so that isModified and applySettings can read it.
        // When it is hidden its text stays empty, so it never counts as a change or triggers
        // activation.
        licenseTextArea = new JTextArea();
        licenseTextArea.setLineWrap(true);
        licenseTextArea.setWrapStyleWord(true);
        licenseTextArea.setBorder(JBUI.Borders.customLine(new JBColor(Gray._105, Gray._105)));
        licenseTextArea.setMargin(JBUI.insets(8));
        licenseTextArea.setBounds(30, yPos, 450, 64);
        if (!UserState.userState().licenseInfo.isEffective() && !StringHelper.isBlank(UserState.userState().licenseInfo.getUuid())) {
            contentPanel.add(licenseTextArea);
            // The box is 64 px high, so yPos moves 70 to clear it.
            yPos += 70;
        }

        JButton websiteButton = new JButton("点击查看更多特性说明，关注微信公众号”示例公众号“，获取更多提升开发效率的方法");
        websiteButton.setBounds(30, yPos, 540, ROW_HEIGHT);
        websiteButton.setFont(labelFont);
        websiteButton.setForeground(new JBColor(new Color(107, 154, 249), new Color(107, 154, 249)));
        websiteButton.setOpaque(false);
        websiteButton.setContentAreaFilled(false);
        websiteButton.setBorderPainted(false);
        // The website URL is read from the remote config each time the button is clicked, not once
        // when the panel is built.
        websiteButton.addActionListener(e -> BrowserUtil.browse(RemoteConfigState.remoteConfigState().config.getOfficialWebsiteUrl()));
        contentPanel.add(websiteButton);

        // The height is the website row's y plus 100. On macOS with no licence rows, eleven 40 px
        // rows after the start of 30 put the website at 470, giving 570; on Windows the hidden
        // English row drops this to 530.
        contentPanel.setPreferredSize(new Dimension(panelWidth, yPos + 100));
    }

    /**
     * On macOS the options follow the key order of SYSTEM_INPUT_SOURCE_MAP with ABC removed. On
     * Windows they are sorted shortest name first.
     */
    private String[] getChineseSourceNames() {
        if (SystemInfoRt.isMac) {
            return MacInputSourceCommand.SYSTEM_INPUT_SOURCE_MAP.keySet()
                                                                .stream()
                                                                .filter(name -> !Objects.equals(name, InputMethod.ABC.getDisplayName()))
                                                                .collect(Collectors.toList())
                                                                .toArray(String[]::new);
        } else if (SystemInfoRt.isWindows) {
            return WindowsInputMethodManagerJni.SYSTEM_INPUT_SOURCE_MAP.keySet()
                                                                       .stream()
                                                                       .sorted(Comparator.comparingInt(String::length))
                                                                       .collect(Collectors.toList())
                                                                       .toArray(String[]::new);
        }
        return new String[]{};
    }

    /**
     * Unlike getChineseSourceNames, the macOS list keeps ABC, so it can be chosen as the English
     * source. On Windows it returns the same length-sorted list as the Chinese combo.
     */
    private String[] getAllSourceNames() {
        if (SystemInfoRt.isMac) {
            return new ArrayList<>(MacInputSourceCommand.SYSTEM_INPUT_SOURCE_MAP.keySet()).toArray(String[]::new);
        } else if (SystemInfoRt.isWindows) {
            return WindowsInputMethodManagerJni.SYSTEM_INPUT_SOURCE_MAP.keySet()
                                                                       .stream()
                                                                       .sorted(Comparator.comparingInt(String::length))
                                                                       .collect(Collectors.toList())
                                                                       .toArray(String[]::new);
        }
        return new String[]{};
    }

    /**
     * The first option is a fixed label meaning do not switch. The other two are the LanguageType
     * names for Chinese and English, in that order.
     */
    private String[] getLanguageChoices() {
        List<String> options = new ArrayList<>();
        options.add("不切换");
        options.add(LanguageType.CHINESE.getName());
        options.add(LanguageType.ENGLISH.getName());
        return options.toArray(String[]::new);
    }

    /**
     * Reports whether the form differs from the saved state. Any text in the licence box counts as
     * a change, so Apply stays enabled until the box is cleared.
     */
    @Override
    public boolean isModified() {
        // Objects.equals treats a null stored name and a null selection as unchanged, which is
        // what happens when a combo's list is empty. Enum settings are compared through their
        // descriptions, because the combos hold strings.
        return !Objects.equals(BaseConfigState.baseConfigState().getChineseInputSourceName(), chineseInputCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().getEnglishInputSourceName(), englishInputCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().autoGenerateCustomScene, autoGenerateCustomSceneCheck.isSelected()) ||
               !Objects.equals(BaseConfigState.baseConfigState().inputRemedy, inputRemedyCheck.isSelected()) ||
               !Objects.equals(BaseConfigState.baseConfigState().showSwitchTipType.getDescription(), showSwitchTipCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().stopAutoSwitchTip, stopAutoSwitchTipCheck.isSelected()) ||
               !Objects.equals(BaseConfigState.baseConfigState().languageChangeWhenExit, languageChangeOnExitCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().englishCaretColor, englishCaretColorCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().chineseCaretColor, chineseCaretColorCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().capsLockCaretColor, capsLockCaretColorCombo.getSelectedItem()) ||
               !Objects.equals(BaseConfigState.baseConfigState().activeChangeStrategy.getDescription(), activeChangeStrategyCombo.getSelectedItem()) ||
               !StringHelper.isBlank(licenseTextArea.getText());
    }

    @Override
    public void applySettings() {
        if (SystemInfoRt.isMac) {
            // On macOS, identical Chinese and English sources are refused. The error dialog shows
            // first, and then the exception stops the apply before any field below is written.
            if (Objects.equals(chineseInputCombo.getSelectedItem(), englishInputCombo.getSelectedItem())) {
                String errMsg = "中文输入法和英文输入法不能相同，Mac版SmartInput只能在不同类型输入法之间进行切换，无法切换输入法内部的状态。";
                Messages.showErrorDialog(errMsg, "输入法选择错误");
                throw new IllegalStateException(errMsg);
            }
        }
        // Selections are stored as shown. On Windows the hidden English combo still saves its
        // current selection.
        BaseConfigState.baseConfigState().chineseInputSourceName = (String) chineseInputCombo.getSelectedItem();
        BaseConfigState.baseConfigState().englishInputSourceName = (String) englishInputCombo.getSelectedItem();

        BaseConfigState.baseConfigState().autoGenerateCustomScene = autoGenerateCustomSceneCheck.isSelected();
        BaseConfigState.baseConfigState().inputRemedy = inputRemedyCheck.isSelected();
        // convert turns the description back into the enum, the reverse of the getDescription
        // calls in loadSettings and isModified.
        BaseConfigState.baseConfigState().showSwitchTipType = ShowSwitchTipType.convert((String) showSwitchTipCombo.getSelectedItem());
        BaseConfigState.baseConfigState().stopAutoSwitchTip = stopAutoSwitchTipCheck.isSelected();
        BaseConfigState.baseConfigState().languageChangeWhenExit = (String) languageChangeOnExitCombo.getSelectedItem();
        BaseConfigState.baseConfigState().englishCaretColor = (String) englishCaretColorCombo.getSelectedItem();
        BaseConfigState.baseConfigState().chineseCaretColor = (String) chineseCaretColorCombo.getSelectedItem();
        BaseConfigState.baseConfigState().capsLockCaretColor = (String) capsLockCaretColorCombo.getSelectedItem();
        BaseConfigState.baseConfigState().activeChangeStrategy = ActiveChangeStrategy.convert((String) activeChangeStrategyCombo.getSelectedItem());
        // Blank or whitespace-only text skips activation; otherwise the text is trimmed before it
        // is passed to enableLicense.
        if (!StringHelper.isBlank(licenseTextArea.getText())) {
            UserState.userState().licenseInfo.enableLicense(licenseTextArea.getText().trim());
        }
    }

    @Override
    public void loadSettings() {
        // If a stored value is not in the combo's list, Swing keeps the previous selection. That
        // shows up as a difference in isModified.
        chineseInputCombo.setSelectedItem(BaseConfigState.baseConfigState().getChineseInputSourceName());
        englishInputCombo.setSelectedItem(BaseConfigState.baseConfigState().getEnglishInputSourceName());
        autoGenerateCustomSceneCheck.setSelected(BaseConfigState.baseConfigState().autoGenerateCustomScene);
        inputRemedyCheck.setSelected(BaseConfigState.baseConfigState().inputRemedy);
        // Enum settings are selected by description, matching the strings the combos were built
        // from.
        showSwitchTipCombo.setSelectedItem(BaseConfigState.baseConfigState().showSwitchTipType.getDescription());
        stopAutoSwitchTipCheck.setSelected(BaseConfigState.baseConfigState().stopAutoSwitchTip);
        languageChangeOnExitCombo.setSelectedItem(BaseConfigState.baseConfigState().languageChangeWhenExit);
        englishCaretColorCombo.setSelectedItem(BaseConfigState.baseConfigState().englishCaretColor);
        chineseCaretColorCombo.setSelectedItem(BaseConfigState.baseConfigState().chineseCaretColor);
        capsLockCaretColorCombo.setSelectedItem(BaseConfigState.baseConfigState().capsLockCaretColor);
        // The licence text area is left as it is, so text typed earlier remains after a reload.
        activeChangeStrategyCombo.setSelectedItem(BaseConfigState.baseConfigState().activeChangeStrategy.getDescription());
    }
}
