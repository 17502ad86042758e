/* Stand-in for the IDE's com.intellij.codeInsight.hint.HintUtil: only the members the plug-in calls. */
package com.intellij.codeInsight.hint;

import com.intellij.openapi.util.Ref;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Builds the components that hints show. */
public final class HintUtil {
    public static final Color INFORMATION_COLOR = new Color(0xF7F7DC);
    public static final Color INFORMATION_BORDER_COLOR = new Color(0xC8C8C8);

    private HintUtil() {
    }

    /**
     * A label with the information-hint look showing text (plain or {@code <html>}). Links in the
     * text are not clickable here, so hyperlinkListener is not used; mouseListener is added to the
     * label, and updatedTextComponent, when given, receives the label.
     */
    public static @NotNull JComponent createInformationLabel(@NotNull String text, @Nullable HyperlinkListener hyperlinkListener,
                                                             @Nullable MouseListener mouseListener,
                                                             @Nullable Ref<? super Component> updatedTextComponent) {
        JLabel label = new JLabel(text);
        label.setOpaque(true);
        label.setBackground(INFORMATION_COLOR);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(INFORMATION_BORDER_COLOR),
                BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        if (mouseListener != null) {
            label.addMouseListener(mouseListener);
        }
        if (updatedTextComponent != null) {
            updatedTextComponent.set(label);
        }
        return label;
    }
}
