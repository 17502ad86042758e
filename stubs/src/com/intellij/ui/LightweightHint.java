/* Stand-in for the IDE's com.intellij.ui.LightweightHint: only the members the plug-in calls. */
package com.intellij.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A small window showing a component over another component. Without a display, show prints the
 * hint's text as one line {@code hint: <text>} on System.out instead.
 */
public class LightweightHint {
    private final JComponent component;
    private Popup popup;

    public LightweightHint(@NotNull JComponent component) {
        this.component = component;
    }

    public @NotNull JComponent getComponent() {
        return component;
    }

    /** Shows the hint with its top-left corner at (x, y) in parentComponent's coordinates. */
    public void show(@NotNull JComponent parentComponent, int x, int y) {
        hide();
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("hint: " + getText());
            return;
        }
        if (!parentComponent.isShowing()) {
            return;
        }
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, parentComponent);
        popup = PopupFactory.getSharedInstance().getPopup(parentComponent, component, p.x, p.y);
        popup.show();
    }

    public void hide() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    public boolean isVisible() {
        return popup != null;
    }

    /** The text the hint's labels and text fields show, on one line, without HTML markup. */
    public @NotNull String getText() {
        StringBuilder sb = new StringBuilder();
        collectText(component, sb);
        return sb.toString().replaceAll("\\s+", " ").trim();
    }

    private static void collectText(Component c, StringBuilder sb) {
        String text = c instanceof JLabel label ? label.getText() : c instanceof JTextComponent t ? t.getText() : null;
        if (text != null) {
            if (text.regionMatches(true, 0, "<html>", 0, 6)) {
                text = text.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replace("&lt;", "<")
                        .replace("&gt;", ">").replace("&amp;", "&");
            }
            sb.append(' ').append(text);
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                collectText(child, sb);
            }
        }
    }
}
