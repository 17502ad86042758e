/*
 * Builds a settings panel with two combo boxes that mirror the enable flags of the single-line and
 * multiline annotate scenes in the project's common scene config. The constructor seeds each combo
 * from its SwitchScene. loadSettings pushes the stored scenes back into the combos, isModified
 * compares each stored flag with isSwitchAllowed of its combo, and applySettings writes those same
 * results back. The three methods work as one reset, compare and save cycle over the same two
 * fields.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.project.Project;
import com.lordefen.smartinputintellij.config.CommonSceneConfigState;
import com.lordefen.smartinputintellij.model.SwitchScene;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class AnnotateScenePanel extends SceneSettingsPanel {
    private final Project project;
    private final JComboBox<String> singleAnnotateCombo;
    private final JComboBox<String> multilineAnnotateCombo;

    public AnnotateScenePanel(Project project) {
        this.project = project;
        // The first combo sits at y=30 and the second 40 px lower, at y=70.
        int yPos = 30;
        singleAnnotateCombo = createSceneComboBox(
                CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene,
                yPos,
                100,
                new String[]{CHINESE_OPTION, DISABLED_OPTION}
        );

        SwitchScene multilineAnnotateScene = CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene;
        yPos += 40;
        multilineAnnotateCombo = createSceneComboBox(
                multilineAnnotateScene,
                yPos,
                100,
                new String[]{CHINESE_OPTION, DISABLED_OPTION}
        );

        // The preferred height leaves 100 px below the last row: 70 + 100 gives 170.
        contentPanel.setPreferredSize(new Dimension(panelWidth, yPos + 100));
    }

    @Override
    public boolean isModified() {
        // Reports a change only when a combo's isSwitchAllowed result differs from the enable flag
        // stored for its scene; the panel keeps no copy of its own.
        return CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene.isEnable() != isSwitchAllowed(singleAnnotateCombo) ||
               CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene.isEnable() != isSwitchAllowed(multilineAnnotateCombo);
    }

    @Override
    public void applySettings() {
        // Writes the same two booleans that isModified compares, so after an apply isModified
        // returns false until a combo changes.
        CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene.setEnable(isSwitchAllowed(singleAnnotateCombo));
        CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene.setEnable(isSwitchAllowed(multilineAnnotateCombo));
    }

    @Override
    public void loadSettings() {
        // Selects whatever resolveLanguageOption gives for the stored scene, the same call pattern
        // used for both combos.
        singleAnnotateCombo.setSelectedItem(resolveLanguageOption(CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene));
        multilineAnnotateCombo.setSelectedItem(resolveLanguageOption(CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene));
    }
}
