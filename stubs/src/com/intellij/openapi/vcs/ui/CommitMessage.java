/* Stand-in for the IDE's com.intellij.openapi.vcs.ui.CommitMessage (the commit dialog's message panel), used by the stand-in host; DocumentTextReader recognises it by class name. */
package com.intellij.openapi.vcs.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Holds the commit-message editor's component under a title. */
public class CommitMessage extends JPanel {
    private JComponent editorComponent;

    public CommitMessage(JComponent editorComponent) {
        super(new BorderLayout());
        add(new JLabel("Commit Message"), BorderLayout.NORTH);
        setEditorComponent(editorComponent);
    }

    /** Puts a (new) message editor's component in place of the previous one. */
    public void setEditorComponent(JComponent component) {
        if (editorComponent != null) {
            remove(editorComponent);
        }
        editorComponent = component;
        add(component, BorderLayout.CENTER);
        revalidate();
    }
}
