/*
 * A settings panel that shows the general input-method switch scenes as combo boxes and three
 * scenes as free-text areas, backed by GeneralSceneConfigState. The constructor places every
 * control at absolute coordinates on contentPanel, moving down with a running y offset.
 * loadSettings copies stored values into the controls, isModified compares the controls with the
 * store, and applySettings writes them back. All three call
 * GeneralSceneConfigState.generalSceneConfigState() on every access rather than holding a
 * reference. The text areas carry a grey placeholder from PlaceholderFocusListener, and
 * applySettings strips those hint strings before saving.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.ui.Gray;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.JBUI;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.model.SwitchScene;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class GeneralSceneSettingsPanel extends SceneSettingsPanel {

    /**
     * Placeholder texts for the empty text areas. Both tool-window areas share toolWindowHint.
     * applySettings treats text exactly equal to one of these strings as no input, so typing the
     * hint itself saves an empty value.
     */
    private static final String toolWindowHint = "指定ToolWindow的title，多个用逗号分隔，重启IDEA后生效";
    private static final String newLineHint = "默认新起一行时切换为英文，这里指定的文件类型新起一行时切换为中文";

    /**
     * Only the six combos whose scene can be toggled are kept as fields. loadSettings, isModified
     * and applySettings each handle all six in the same order, so a new scene needs a field and a
     * line in all three methods.
     */
    private final JComboBox<String> searchEverywhereCombo;
    private final JComboBox<String> ideaVimNormalStateCombo;
    private final JComboBox<String> betweenEnglishLetterCombo;
    private final JComboBox<String> betweenCapitalCombo;
    private final JComboBox<String> betweenChineseWordsCombo;
    private final JComboBox<String> commitMessageCombo;
    private final JTextArea toolWindowEnglishArea;
    private final JTextArea toolWindowChineseArea;
    private final JTextArea newLineChineseFileArea;

    public GeneralSceneSettingsPanel() {
        // Running top coordinate of the next row. The seven combos land at 30, 70, 110, 150, 190,
        // 230 and 270. The labels then sit at 320, 430 and 540, with their areas at 350, 460 and
        // 570. Moving one row means shifting every later row as well.
        int yIndex = 30;
        // code area
        createSceneComboBox(GeneralSceneConfigState.generalSceneConfigState().codeAreaScene, yIndex, 150, new String[]{ENGLISH_OPTION}).setEnabled(false);
        // search everywhere
        SwitchScene searchEverywhereScene = GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene;
        yIndex = yIndex + 40;
        searchEverywhereCombo = createSceneComboBox(searchEverywhereScene, yIndex, 150, new String[]{ENGLISH_OPTION, DISABLED_OPTION});
        // IdeaVim in normal state scene
        SwitchScene ideaVimNormalStateScene = GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene;
        yIndex = yIndex + 40;
        ideaVimNormalStateCombo = createSceneComboBox(ideaVimNormalStateScene, yIndex, 150, new String[]{ENGLISH_OPTION, DISABLED_OPTION});
        // between English letter scene
        SwitchScene betweenEnglishLetterScene = GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
        yIndex = yIndex + 40;
        betweenEnglishLetterCombo = createSceneComboBox(betweenEnglishLetterScene, yIndex, 150, new String[]{ENGLISH_OPTION, DISABLED_OPTION});
        // between capital scene
        SwitchScene betweenCapitalScene = GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene;
        yIndex = yIndex + 40;
        betweenCapitalCombo = createSceneComboBox(betweenCapitalScene, yIndex, 150, new String[]{UPPERCASE_ENGLISH_OPTION, DISABLED_OPTION});
        // between chinese words scene
        SwitchScene betweenChineseWordsScene = GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene;
        yIndex = yIndex + 40;
        betweenChineseWordsCombo = createSceneComboBox(betweenChineseWordsScene, yIndex, 150, new String[]{CHINESE_OPTION, DISABLED_OPTION});
        // commit message scene
        SwitchScene commitMessageScene = GeneralSceneConfigState.generalSceneConfigState().commitMessageScene;
        yIndex = yIndex + 40;
        commitMessageCombo = createSceneComboBox(commitMessageScene, yIndex, 150, new String[]{CHINESE_OPTION, DISABLED_OPTION});
        // toolWindow English
        yIndex = yIndex + 50;
        JLabel englishChooseLabel = new JLabel("指定ToolWindow切换为英文输入法:");
        englishChooseLabel.setBounds(30, yIndex, 500, ROW_HEIGHT);
        englishChooseLabel.setFont(new Font(null, Font.PLAIN, 14));
        contentPanel.add(englishChooseLabel);
        yIndex = yIndex + 30;
        // The area starts with the stored code, but the listener attached below replaces that text
        // with the hint.
        toolWindowEnglishArea = new JTextArea(GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.getCode());
        toolWindowEnglishArea.setLineWrap(true);
        toolWindowEnglishArea.setWrapStyleWord(true);
        toolWindowEnglishArea.setBorder(JBUI.Borders.customLine(new JBColor(Gray._105, Gray._105)));
        toolWindowEnglishArea.setMargin(JBUI.insets(8));
        toolWindowEnglishArea.setBounds(30, yIndex, 450, 64);
        toolWindowEnglishArea.setToolTipText(GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.getTip());
        // Constructing the listener immediately sets the area's text to toolWindowHint in grey.
        // The stored code shown here only returns when loadSettings sets it again in black.
        toolWindowEnglishArea.addFocusListener(new PlaceholderFocusListener(toolWindowEnglishArea, toolWindowHint));
        contentPanel.add(toolWindowEnglishArea);
        // toolWindow Chinese
        yIndex = yIndex + 80;
        JLabel chineseChooseLabel = new JLabel("指定ToolWindow切换为中文输入法:");
        chineseChooseLabel.setBounds(30, yIndex, 500, ROW_HEIGHT);
        chineseChooseLabel.setFont(new Font(null, Font.PLAIN, 14));
        contentPanel.add(chineseChooseLabel);
        yIndex = yIndex + 30;
        toolWindowChineseArea = new JTextArea(GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.getCode());
        toolWindowChineseArea.setLineWrap(true);
        toolWindowChineseArea.setWrapStyleWord(true);
        toolWindowChineseArea.setBorder(JBUI.Borders.customLine(new JBColor(Gray._105, Gray._105)));
        toolWindowChineseArea.setMargin(JBUI.insets(8));
        toolWindowChineseArea.setBounds(30, yIndex, 450, 64);
        toolWindowChineseArea.setToolTipText(GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.getTip());
        toolWindowChineseArea.addFocusListener(new PlaceholderFocusListener(toolWindowChineseArea, toolWindowHint));
        contentPanel.add(toolWindowChineseArea);
        // new line Chinese file
        yIndex = yIndex + 80;
        JLabel fileTypeLabel = new JLabel("指定文件类型新起一行时切换为中文:");
        fileTypeLabel.setBounds(30, yIndex, 500, ROW_HEIGHT);
        fileTypeLabel.setFont(new Font(null, Font.PLAIN, 14));
        contentPanel.add(fileTypeLabel);
        yIndex = yIndex + 30;
        newLineChineseFileArea = new JTextArea(GeneralSceneConfigState.generalSceneConfigState().newLineChineseFileScene.getCode());
        newLineChineseFileArea.setLineWrap(true);
        newLineChineseFileArea.setWrapStyleWord(true);
        newLineChineseFileArea.setBorder(JBUI.Borders.customLine(new JBColor(Gray._105, Gray._105)));
        newLineChineseFileArea.setMargin(JBUI.insets(8));
        newLineChineseFileArea.setBounds(30, yIndex, 450, 64);
        newLineChineseFileArea.setToolTipText(GeneralSceneConfigState.generalSceneConfigState().newLineChineseFileScene.getTip());
        // This area uses newLineHint, so both its placeholder and the text that applySettings
        // filters out differ from those of the two tool-window areas.
        newLineChineseFileArea.addFocusListener(new PlaceholderFocusListener(newLineChineseFileArea, newLineHint));
        contentPanel.add(newLineChineseFileArea);
        // end
        contentPanel.setPreferredSize(new Dimension(panelWidth, yIndex + 100));
    }

    /**
     * The disabled code-area combo is not compared, so it can never make the panel count as
     * modified. The entries follow the same order as in applySettings and loadSettings.
     */
    @Override
    public boolean isModified() {
        // This is true as soon as any single combo or text area differs from the stored state.
        // Combos are compared by their enable flag and text areas by their text, a grey hint
        // counting as empty.
        return       GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene.isEnable() != isSwitchAllowed(searchEverywhereCombo)
                || GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable() != (isSwitchAllowed(ideaVimNormalStateCombo))
                || GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene.isEnable() != (isSwitchAllowed(betweenEnglishLetterCombo))
                || GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene.isEnable() != (isSwitchAllowed(betweenCapitalCombo))
                || GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene.isEnable() != (isSwitchAllowed(betweenChineseWordsCombo))
                || GeneralSceneConfigState.generalSceneConfigState().commitMessageScene.isEnable() != (isSwitchAllowed(commitMessageCombo))
                || !Objects.equals(GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.getCode(), textWithoutHint(toolWindowEnglishArea, toolWindowHint))
                || !Objects.equals(GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.getCode(), textWithoutHint(toolWindowChineseArea, toolWindowHint))
                || !Objects.equals(GeneralSceneConfigState.generalSceneConfigState().newLineChineseFileScene.getCode(), textWithoutHint(newLineChineseFileArea, newLineHint));
    }

    /**
     * Writes the six enable flags from the combos first, then the three text scenes. Nothing here
     * validates or trims the text, so whatever the user typed, commas and spaces included, goes to
     * setCodeAndEnable as it stands.
     */
    @Override
    public void applySettings() {
        GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene.setEnable(isSwitchAllowed(searchEverywhereCombo));
        GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.setEnable(isSwitchAllowed(ideaVimNormalStateCombo));
        GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene.setEnable(isSwitchAllowed(betweenEnglishLetterCombo));
        GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene.setEnable(isSwitchAllowed(betweenCapitalCombo));
        GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene.setEnable(isSwitchAllowed(betweenChineseWordsCombo));
        GeneralSceneConfigState.generalSceneConfigState().commitMessageScene.setEnable(isSwitchAllowed(commitMessageCombo));

        // Text that is null or exactly equal to the hint becomes the empty string, so an untouched
        // area showing the grey hint is saved as "" rather than as the hint. Any other text,
        // including whitespace alone, is passed through.
        GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.setCodeAndEnable(Optional.ofNullable(toolWindowEnglishArea.getText()).filter(text -> !Objects.equals(text, toolWindowHint)).orElse(""));
        GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.setCodeAndEnable(Optional.ofNullable(toolWindowChineseArea.getText()).filter(text -> !Objects.equals(text, toolWindowHint)).orElse(""));
        GeneralSceneConfigState.generalSceneConfigState().newLineChineseFileScene.setCodeAndEnable(Optional.ofNullable(newLineChineseFileArea.getText()).filter(text -> !Objects.equals(text, newLineHint)).orElse(""));
    }

    /**
     * Restores every control from the store. Each combo is set through resolveLanguageOption on
     * its scene, and each area has its whole text replaced by the stored code.
     */
    @Override
    public void loadSettings() {
        searchEverywhereCombo.setSelectedItem(resolveLanguageOption(GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene));
        ideaVimNormalStateCombo.setSelectedItem(resolveLanguageOption(GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene));
        betweenEnglishLetterCombo.setSelectedItem(resolveLanguageOption(GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene));
        betweenCapitalCombo.setSelectedItem(resolveLanguageOption(GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene));
        betweenChineseWordsCombo.setSelectedItem(resolveLanguageOption(GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene));
        commitMessageCombo.setSelectedItem(resolveLanguageOption(GeneralSceneConfigState.generalSceneConfigState().commitMessageScene));
        // text area
        toolWindowEnglishArea.setText(GeneralSceneConfigState.generalSceneConfigState().toolWindowEnglishScene.getCode());
        // The listener may have left the area grey from showing its hint, so the colour is reset
        // to black; otherwise the restored code would look like a placeholder. If the stored code
        // is empty, the area stays empty and black until it loses focus, when the listener puts
        // the hint back.
        toolWindowEnglishArea.setForeground(JBColor.BLACK);
        toolWindowChineseArea.setText(GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.getCode());
        toolWindowChineseArea.setForeground(JBColor.BLACK);
        newLineChineseFileArea.setText(GeneralSceneConfigState.generalSceneConfigState().newLineChineseFileScene.getCode());
        newLineChineseFileArea.setForeground(JBColor.BLACK);
    }

}
