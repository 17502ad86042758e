/*
 * Builds the plug-in's settings page as a tabbed pane of scene panels and forwards the IDE's
 * Configurable calls to each panel. createComponent refills the ordered panel map and adds one tab
 * per entry. isModified, apply and reset all walk that same map, so they act only on the panels
 * from the latest createComponent. Once disposeUIResources empties the map, isModified answers
 * false, and apply and reset do nothing.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

import java.awt.Dimension;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * The plug-in's settings page: one tab per panel; the Java, Kotlin and comment panels belong to
 * the project.
 */
public class SmartInputSettings implements Configurable {
    private final Project project;
    /**
     * LinkedHashMap keeps insertion order, which fixes the order of the tabs.
     */
    private final Map<String, SceneSettingsPanel> panels = new LinkedHashMap<>();

    public SmartInputSettings(Project project) {
        this.project = project;
    }

    @Override
    public String getDisplayName() {
        return "Smart Input";
    }

    @Override
    public JComponent createComponent() {
        panels.clear();
        panels.put("输入法设置", new InputMethodSettingsPanel());
        panels.put("通用场景", new GeneralSceneSettingsPanel());
        panels.put("Java场景", new JavaSceneSettingsPanel(project));
        panels.put("Kotlin场景", new KotlinSceneSettingsPanel(project));
        panels.put("其他语言注释", new AnnotateScenePanel(project));
        JTabbedPane tabs = new JTabbedPane();
        panels.forEach(tabs::addTab);
        tabs.setPreferredSize(new Dimension(720, 540));
        // Loads the stored values into the newly built panels before the pane is returned, so the
        // first isModified compares against saved state.
        reset();
        return tabs;
    }

    @Override
    public boolean isModified() {
        return panels.values().stream().anyMatch(SceneSettingsPanel::isModified);
    }

    @Override
    public void apply() {
        panels.values().forEach(SceneSettingsPanel::applySettings);
    }

    @Override
    public void reset() {
        panels.values().forEach(SceneSettingsPanel::loadSettings);
    }

    @Override
    public void disposeUIResources() {
        panels.clear();
    }
}
