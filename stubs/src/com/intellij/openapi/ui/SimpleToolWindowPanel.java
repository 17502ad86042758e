/* Stand-in for the IDE's com.intellij.openapi.ui.SimpleToolWindowPanel: only the members the plug-in calls. */
package com.intellij.openapi.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * A tool window panel around its content component.
 */
public class SimpleToolWindowPanel extends JPanel {
    private JComponent content;

    public SimpleToolWindowPanel(boolean vertical) {
        this(vertical, false);
    }

    /**
     * This stub ignores vertical, which in the IDE sets where the panel's toolbar goes; this stub
     * has no toolbar.
     */
    public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
        super(new BorderLayout());
        if (!borderless) {
            setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }
    }

    public @Nullable JComponent getContent() {
        return content;
    }

    public void setContent(@Nullable JComponent content) {
        this.content = replace(this.content, content, BorderLayout.CENTER);
    }

    private JComponent replace(JComponent old, JComponent now, String place) {
        if (old != null) {
            remove(old);
        }
        if (now != null) {
            add(now, place);
        }
        revalidate();
        repaint();
        return now;
    }
}
