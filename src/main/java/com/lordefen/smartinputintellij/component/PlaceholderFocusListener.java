/*
 * Gives a text component a grey placeholder. The hint replaces any text at construction, turns
 * into empty black text when focus arrives, and returns when focus leaves an empty field.
 */
package com.lordefen.smartinputintellij.component;

import com.intellij.ui.JBColor;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.text.JTextComponent;

public class PlaceholderFocusListener implements FocusListener {

    private final String hint;
    private final JTextComponent component;

    public PlaceholderFocusListener(JTextComponent component, final String hint) {
        this.component = component;
        this.hint = hint;

        // This runs at construction, so any text the component already held is overwritten.
        component.setText(hint);
        component.setForeground(JBColor.GRAY);
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (component.getText().equals(hint)) {
            component.setForeground(JBColor.BLACK);
            component.setText("");
        }
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (component.getText().equals("")) {
            component.setForeground(JBColor.GRAY);
            component.setText(hint);
        }
    }
}
