/* Stand-in for the IDE's com.intellij.openapi.fileEditor.impl.HTMLEditorProvider: only the members the plug-in calls. */
package com.intellij.openapi.fileEditor.impl;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a web page in an editor tab. Here the page is shown in a window whose body is
 * timeoutHtml (the page to show when the URL cannot be loaded; its links open in the browser), as
 * no embedded browser is available. Without a display it prints one line
 * {@code html-editor: <title> <url>} on System.out.
 */
public final class HTMLEditorProvider {
    private HTMLEditorProvider() {
    }

    /**
     * The project is ignored in this stub, and the url is never loaded, unlike the IDE, which
     * opens it in an editor tab of that project.
     */
    public static void openEditor(@NotNull Project project, @NotNull String title, @NotNull String url, @NotNull String timeoutHtml) {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("html-editor: " + title + " " + url);
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JEditorPane pane = new JEditorPane("text/html", "<html><body>" + timeoutHtml + "</body></html>");
            pane.setEditable(false);
            pane.addHyperlinkListener(e -> {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    BrowserUtil.browse(e.getURL() != null ? e.getURL().toString() : e.getDescription());
                }
            });
            JFrame frame = new JFrame(title + " - " + url);
            frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            frame.add(new JScrollPane(pane));
            frame.setSize(640, 360);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
    }
}
