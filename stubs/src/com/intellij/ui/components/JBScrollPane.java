/* Stand-in for the IDE's com.intellij.ui.components.JBScrollPane: only the members the plug-in calls. */
package com.intellij.ui.components;

import java.awt.Component;

import javax.swing.JScrollPane;

/** The platform's scroll pane; here a plain JScrollPane. */
public class JBScrollPane extends JScrollPane {
    public JBScrollPane() {
    }

    public JBScrollPane(Component view) {
        super(view);
    }

    public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
        super(view, vsbPolicy, hsbPolicy);
    }
}
