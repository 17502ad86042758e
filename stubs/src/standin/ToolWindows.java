/* Stand-in IDE host: the project's tool windows (Project, Commit, Structure, Terminal and the plug-in's own), their contents and the content factory. */
package standin;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The ToolWindowManager project service. A window's factory fills it the first time it is shown. */
public final class ToolWindows extends ToolWindowManager {
    private final Project project;
    private final Frame frame;
    private final Map<String, Window> windows = new ConcurrentHashMap<>();
    private final List<String> order = new ArrayList<>();

    ToolWindows(Project project, Frame frame) {
        this.project = project;
        this.frame = frame;
    }

    /** Registers a window; content, when given, is its first tab (the IDE's own windows), otherwise factory fills it. */
    synchronized Window register(String id, @Nullable ToolWindowFactory factory, @Nullable JComponent content) {
        Window window = new Window(id, factory);
        windows.put(id, window);
        order.add(id);
        if (content != null) {
            window.contents.addContent(new ContentImpl(content, id));
        }
        return window;
    }

    synchronized List<String> ids() {
        return new ArrayList<>(order);
    }

    @Override
    public @Nullable ToolWindow getToolWindow(@Nullable String id) {
        return id == null ? null : windows.get(id);
    }

    /** The window whose id, title or stripe title is name (any case). */
    synchronized @Nullable Window find(String name) {
        for (String id : order) {
            Window w = windows.get(id);
            if (name.equalsIgnoreCase(id) || name.equalsIgnoreCase(w.getTitle()) || name.equalsIgnoreCase(w.getStripeTitle())) {
                return w;
            }
        }
        return null;
    }

    /** The texts of the labels and buttons under c, one string per row (components at the same height), top to bottom. */
    static List<String> rows(Component c) {
        Map<Integer, StringBuilder> rows = new TreeMap<>();
        collect(c, c, rows);
        List<String> result = new ArrayList<>();
        rows.values().forEach(sb -> result.add(sb.toString().trim()));
        return result;
    }

    private static void collect(Component root, Component c, Map<Integer, StringBuilder> rows) {
        String text = c instanceof JLabel l ? l.getText() : c instanceof AbstractButton b ? "[" + b.getText() + "]" : null;
        if (text != null && !text.isBlank()) {
            int y = SwingUtilities.convertPoint(c.getParent(), new Point(c.getX(), c.getY()), root).y;
            rows.computeIfAbsent(y, k -> new StringBuilder()).append(' ').append(text.replaceAll("<[^>]*>", ""));
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                collect(root, child, rows);
            }
        }
    }

    /** One tool window: its component holds the selected content's component. */
    public final class Window implements ToolWindow {
        private final String id;
        private final ToolWindowFactory factory;
        private final JPanel component = new JPanel(new BorderLayout());
        private final Contents contents = new Contents(component);
        private boolean created;
        private volatile boolean visible;

        Window(String id, ToolWindowFactory factory) {
            this.id = id;
            this.factory = factory;
            component.setName(id);
        }

        @Override
        public @NotNull String getId() {
            return id;
        }

        @Override
        public @Nullable String getTitle() {
            return id;
        }

        @Override
        public @NotNull String getStripeTitle() {
            return id;
        }

        @Override
        public @NotNull JComponent getComponent() {
            return component;
        }

        @Override
        public @NotNull ContentManager getContentManager() {
            return contents;
        }

        /**
         * Once show has run, this stays true, since nothing in this stub sets it back to false; in
         * the IDE, hiding the window makes it false.
         */
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void show(@Nullable Runnable runnable) {
            if (!created) {
                created = true;
                if (factory != null) {
                    factory.createToolWindowContent(project, this);
                }
            }
            if (!visible) {
                visible = true;
                frame.showToolWindow(this);
                System.out.println("toolwindow: " + id + " shown");
            }
            if (runnable != null) {
                runnable.run();
            }
        }

        /** What gets keyboard focus when the window is activated: its first text field, tree, list or editor. */
        Component focusTarget() {
            Component target = find(component);
            return target != null ? target : component;
        }

        private Component find(Component c) {
            if (c instanceof JTextComponent || c instanceof JTree || c instanceof JList || c instanceof EditorImpl.ContentComponent) {
                return c;
            }
            if (c instanceof Container container) {
                for (Component child : container.getComponents()) {
                    Component found = find(child);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }

    private static final class Contents implements ContentManager {
        private final JPanel holder;
        private final List<Content> contents = new ArrayList<>();
        private Content selected;

        Contents(JPanel holder) {
            this.holder = holder;
        }

        /**
         * Only the first content added is selected and put in the window's panel; later ones are
         * kept in the list but never shown, unlike the IDE, which shows each content as a tab.
         */
        @Override
        public void addContent(@NotNull Content content) {
            contents.add(content);
            if (selected == null) {
                selected = content;
                holder.add(content.getComponent(), BorderLayout.CENTER);
                holder.revalidate();
            }
        }

        @Override
        public @Nullable Content getSelectedContent() {
            return selected;
        }

        @Override
        public int getIndexOfContent(@NotNull Content content) {
            return contents.indexOf(content);
        }
    }

    private record ContentImpl(JComponent component, String displayName) implements Content {
        @Override
        public @NotNull JComponent getComponent() {
            return component;
        }

        @Override
        public @Nullable String getDisplayName() {
            return displayName;
        }
    }

    /** The ContentFactory application service. */
    static final class Factory implements ContentFactory {
        /**
         * isLockable is ignored here, so the content cannot be pinned, while in the IDE it decides
         * whether the tab can be pinned; a null component becomes an empty JPanel.
         */
        @Override
        public @NotNull Content createContent(@Nullable JComponent component, @Nullable String displayName, boolean isLockable) {
            return new ContentImpl(component == null ? new JPanel() : component, displayName);
        }
    }
}
