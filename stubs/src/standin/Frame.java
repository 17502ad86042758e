/* Stand-in IDE host: the project frame's Swing hierarchy (editor tabs, tool window area, popups); a real window when there is a display. */
package standin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Every component the host shows lives under {@link #root}, so parents can be walked as in the IDE. Methods run on the Swing event thread. */
final class Frame {
    final JPanel root = new JPanel(new BorderLayout());
    private final JTabbedPane editors = new JTabbedPane();
    private final JTabbedPane tools = new JTabbedPane();
    private final JPanel popups = new JPanel(new BorderLayout());
    private JFrame window;

    Frame(String title) {
        root.add(editors, BorderLayout.CENTER);
        root.add(tools, BorderLayout.SOUTH);
        root.add(popups, BorderLayout.NORTH);
        tools.setPreferredSize(new Dimension(1100, 280));
        if (GraphicsEnvironment.isHeadless()) {
            root.setSize(1100, 750);
        } else {
            window = new JFrame(title);
            window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            window.setContentPane(root);
            window.setSize(1100, 750);
            window.setVisible(true);
        }
        layout();
    }

    void showEditor(EditorImpl editor) {
        JComponent c = editor.getComponent();
        if (editors.indexOfComponent(c) < 0) {
            editors.addTab(editor.getFile().getName(), c);
        }
        editors.setSelectedComponent(c);
        layout();
    }

    void removeEditor(EditorImpl editor) {
        editors.remove(editor.getComponent());
        layout();
    }

    void showToolWindow(ToolWindows.Window window) {
        JComponent c = window.getComponent();
        if (tools.indexOfComponent(c) < 0) {
            tools.addTab(window.getStripeTitle(), c);
        }
        tools.setSelectedComponent(c);
        layout();
    }

    void showPopup(JComponent popup) {
        popups.removeAll();
        popups.add(popup, BorderLayout.CENTER);
        layout();
    }

    void closePopups() {
        popups.removeAll();
        layout();
    }

    void dispose() {
        if (window != null) {
            window.dispose();
        }
    }

    private void layout() {
        root.revalidate();
        if (window == null) {
            root.doLayout();
        }
        root.repaint();
    }
}
