/* Stand-in for the IDE's com.intellij.ui.components.JBTextArea: only the members the plug-in calls. */
package com.intellij.ui.components;

import javax.swing.JTextArea;

/** The platform's text area (used, e.g., by the Find popup); here a plain JTextArea. */
public class JBTextArea extends JTextArea {
    public JBTextArea() {
    }

    public JBTextArea(String text) {
        super(text);
    }

    public JBTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public JBTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
    }
}
