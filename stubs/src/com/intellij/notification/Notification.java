/* Stand-in for the IDE's com.intellij.notification.Notification: only the members the plug-in calls. */
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message with a title, content and actions, shown as a balloon by {@link #notify(Project)}. With
 * a display the balloon is a small window in the screen's bottom-right corner, closed by expire(),
 * by clicking one of its actions or after 10 seconds. Without a display notify prints one line
 * {@code balloon: <title> <content> [action text] [action text]} on System.out. The shown ones are
 * kept ({@link #getShown}) so the stand-in host can click their actions ({@link #clickAction}).
 */
public class Notification {
    /** The notification an action was clicked in, in the data context of that action's event. */
    public static final DataKey<Notification> KEY = DataKey.create("Notification");
    private static final int BALLOON_MILLIS = 10_000;
    private static final List<Notification> SHOWN = new CopyOnWriteArrayList<>();

    private String title;
    private String subtitle = "";
    private final String content;
    private final NotificationType type;
    private final List<AnAction> actions = new ArrayList<>();
    private volatile boolean expired;
    private Project project;
    private JWindow balloon;

    /**
     * The group id is ignored in this stub, while the platform's Notification keeps it and returns
     * it from getGroupId().
     */
    public Notification(@NotNull String groupId, @NotNull String title, @NotNull String content, @NotNull NotificationType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    /** The notification whose action was clicked, from that action's event. */
    public static @Nullable Notification get(@NotNull AnActionEvent e) {
        return e.getData(KEY);
    }

    public @NotNull String getTitle() {
        return title;
    }

    public @NotNull Notification setTitle(@Nullable String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public @NotNull Notification setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle == null ? "" : subtitle;
        return this;
    }

    public @NotNull String getContent() {
        return content;
    }

    public @NotNull NotificationType getType() {
        return type;
    }

    public @NotNull Notification addAction(@NotNull AnAction action) {
        actions.add(action);
        return this;
    }

    public @NotNull List<AnAction> getActions() {
        return actions;
    }

    public boolean isExpired() {
        return expired;
    }

    /** Closes the balloon; an expired notification is not shown again. */
    public void expire() {
        expired = true;
        SwingUtilities.invokeLater(() -> {
            if (balloon != null) {
                balloon.dispose();
                balloon = null;
            }
        });
    }

    /** Shows the balloon; project, when given, is in the data context of the actions' events. */
    public void notify(@Nullable Project project) {
        if (expired) {
            return;
        }
        this.project = project;
        SHOWN.add(this);
        if (SHOWN.size() > 100) {
            SHOWN.remove(0);
        }
        if (GraphicsEnvironment.isHeadless()) {
            StringBuilder line = new StringBuilder("balloon:");
            for (String part : new String[]{title, subtitle, content}) {
                if (!part.isEmpty()) {
                    line.append(' ').append(part);
                }
            }
            actions.forEach(a -> line.append(" [").append(a.getTemplateText()).append(']'));
            System.out.println(line.toString().replaceAll("\\s*[\\r\\n]+\\s*", " "));
            return;
        }
        SwingUtilities.invokeLater(() -> showBalloon(project));
    }

    /** The notifications shown so far (the last 100), oldest first. */
    public static @NotNull List<Notification> getShown() {
        return new ArrayList<>(SHOWN);
    }

    /** Clicks the action button with that text, as the user would: the action runs, then the balloon closes. */
    public void clickAction(@NotNull String text) {
        for (AnAction action : actions) {
            if (text.equals(action.getTemplateText())) {
                click(action);
                return;
            }
        }
        throw new IllegalArgumentException("no action " + text + " in the notification " + content);
    }

    private void click(AnAction action) {
        DataContext context = dataId -> KEY.is(dataId) ? this : CommonDataKeys.PROJECT.is(dataId) ? project : null;
        action.actionPerformed(new AnActionEvent(context, action.getTemplatePresentation().clone(), "Notification"));
        expire();
    }

    private void showBalloon(Project project) {
        if (expired) {
            return;
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        for (AnAction action : actions) {
            JButton button = new JButton(action.getTemplateText());
            button.addActionListener(e -> click(action));
            buttons.add(button);
        }
        String head = subtitle.isEmpty() ? title : title + " " + subtitle;
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY),
                BorderFactory.createEmptyBorder(8, 10, 8, 10)));
        panel.add(new JLabel("<html><b>" + head + "</b> (" + type.name().toLowerCase() + ")</html>"), BorderLayout.NORTH);
        panel.add(new JLabel("<html><div style='width:300px'>" + content + "</div></html>"), BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        balloon = new JWindow();
        balloon.setAlwaysOnTop(true);
        balloon.setContentPane(panel);
        balloon.pack();
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        balloon.setLocation(screen.x + screen.width - balloon.getWidth() - 16, screen.y + screen.height - balloon.getHeight() - 16);
        balloon.setVisible(true);
        Timer timer = new Timer(BALLOON_MILLIS, e -> expire());
        timer.setRepeats(false);
        timer.start();
    }
}
