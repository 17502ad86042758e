/* Stand-in for the IDE's com.intellij.openapi.ui.DialogWrapper: only the members the plug-in calls. */
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog: a subclass builds its center panel and buttons (actions), sets the title and
 * calls {@link #init()} in its constructor; {@link #show()} then shows it until an action closes
 * it. Without a display show prints one line {@code dialog: <title> <message>} on System.out,
 * where the message is the text of the center panel's labels, and the dialog counts as cancelled.
 */
public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final Project project;
    private final Action okAction = new OkAction();
    private final Action cancelAction = new CancelAction();
    private String title = "";
    private JComponent centerPanel;
    private Action[] actions;
    private int exitCode = CANCEL_EXIT_CODE;
    private JDialog dialog;

    /** canBeParent tells whether other dialogs may use this one as their parent window. */
    protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
        this.project = project;
    }

    protected DialogWrapper(@Nullable Project project) {
        this(project, true);
    }

    /** Builds the dialog's parts; subclasses call it at the end of their constructor. */
    protected void init() {
        centerPanel = createCenterPanel();
        actions = createActions();
    }

    protected abstract @Nullable JComponent createCenterPanel();

    /** The buttons, from left to right; by default OK and Cancel. */
    protected Action @NotNull [] createActions() {
        return new Action[]{getOKAction(), getCancelAction()};
    }

    protected @NotNull Action getOKAction() {
        return okAction;
    }

    protected @NotNull Action getCancelAction() {
        return cancelAction;
    }

    public @Nullable Project getProject() {
        return project;
    }

    public @NotNull String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title == null ? "" : title;
        if (dialog != null) {
            dialog.setTitle(this.title);
        }
    }

    protected void doOKAction() {
        close(OK_EXIT_CODE);
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public void close(int exitCode) {
        this.exitCode = exitCode;
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    /** Shows the dialog and returns when it is closed. */
    public void show() {
        if (actions == null) {
            throw new IllegalStateException("init() was not called");
        }
        exitCode = CANCEL_EXIT_CODE;
        if (GraphicsEnvironment.isHeadless()) {
            StringBuilder message = new StringBuilder();
            collectText(centerPanel, message);
            System.out.println(("dialog: " + title + message).replaceAll("\\s+", " ").trim());
            return;
        }
        // The owner here is whatever window is active; the IDE's dialog picks its parent from the
        // project's frame, while this stub keeps the project only for getProject.
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        dialog = new JDialog(owner, title, JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                doCancelAction();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (Action action : actions) {
            JButton button = new JButton(action);
            buttons.add(button);
            // The first button becomes the default whatever its action, unlike the IDE's dialog,
            // where the OK action's button is the default.
            if (dialog.getRootPane().getDefaultButton() == null) {
                dialog.getRootPane().setDefaultButton(button);
            }
        }
        JPanel content = new JPanel(new BorderLayout(0, 8));
        if (centerPanel != null) {
            content.add(centerPanel, BorderLayout.CENTER);
        }
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    private static void collectText(Component c, StringBuilder sb) {
        String text = c instanceof JLabel label ? label.getText() : c instanceof JTextComponent t ? t.getText() : null;
        if (text != null) {
            sb.append(' ').append(text.regionMatches(true, 0, "<html>", 0, 6) ? text.replaceAll("<[^>]*>", " ") : text);
        }
        if (c instanceof Container container) {
            for (Component child : container.getComponents()) {
                collectText(child, sb);
            }
        }
    }

    /** A button action of this dialog; {@link #doAction} runs when it is clicked. */
    protected abstract class DialogWrapperAction extends AbstractAction {
        protected DialogWrapperAction(@NotNull String name) {
            super(name);
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            doAction(e);
        }

        protected abstract void doAction(ActionEvent e);
    }

    private final class OkAction extends DialogWrapperAction {
        OkAction() {
            super("OK");
        }

        @Override
        protected void doAction(ActionEvent e) {
            doOKAction();
        }
    }

    private final class CancelAction extends DialogWrapperAction {
        CancelAction() {
            super("Cancel");
        }

        @Override
        protected void doAction(ActionEvent e) {
            doCancelAction();
        }
    }
}
