/* Stand-in for the IDE's com.intellij.openapi.ui.Messages: only the members the plug-in calls. */
package com.intellij.openapi.ui;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Modal message boxes, shown with JOptionPane over the active window. Without a display each one
 * prints one line {@code dialog: <title> <message>} on System.out and is taken as closed: Yes/No
 * questions then answer {@link #NO}. An answer given in advance ({@link #presetAnswer}, as the
 * stand-in host's driver does) is taken instead of asking, and printed the same way.
 */
public final class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    private static final Deque<Integer> PRESET = new ConcurrentLinkedDeque<>();

    private Messages() {
    }

    /** The answer ({@link #YES} or {@link #NO}) the next Yes/No question gets without being shown. */
    public static void presetAnswer(int answer) {
        PRESET.add(answer);
    }

    public static @Nullable Icon getInformationIcon() {
        return UIManager.getIcon("OptionPane.informationIcon");
    }

    public static @Nullable Icon getErrorIcon() {
        return UIManager.getIcon("OptionPane.errorIcon");
    }

    /** Asks a question with two buttons; returns {@link #YES} for the first, {@link #NO} otherwise. */
    public static int showYesNoDialog(@Nullable String message, @NotNull String title, @NotNull String yesText,
                                      @NotNull String noText, @Nullable Icon icon) {
        Integer preset = PRESET.poll();
        if (preset != null) {
            System.out.println(("dialog: " + title + " " + message + " -> " + (preset == YES ? yesText : noText)).replaceAll("\\s*[\\r\\n]+\\s*", " "));
            return preset;
        }
        if (printed(title, message)) {
            return NO;
        }
        int choice = JOptionPane.showOptionDialog(activeWindow(), message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, icon, new Object[]{yesText, noText}, yesText);
        return choice == 0 ? YES : NO;
    }

    public static void showErrorDialog(@Nullable String message, @NotNull String title) {
        if (!printed(title, message)) {
            JOptionPane.showMessageDialog(activeWindow(), message, title, JOptionPane.ERROR_MESSAGE, getErrorIcon());
        }
    }

    private static boolean printed(String title, String message) {
        if (!GraphicsEnvironment.isHeadless()) {
            return false;
        }
        System.out.println(("dialog: " + title + " " + message).replaceAll("\\s*[\\r\\n]+\\s*", " "));
        return true;
    }

    private static java.awt.Window activeWindow() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    }
}
