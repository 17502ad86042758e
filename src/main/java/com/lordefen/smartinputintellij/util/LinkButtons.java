/*
 * Builds a borderless, transparent Swing button styled as a link, whose click opens the given URL
 * in the system browser through BrowserUtil.
 */
package com.lordefen.smartinputintellij.util;

import com.intellij.ide.BrowserUtil;
import com.intellij.ui.JBColor;

import java.awt.Color;

import javax.swing.JButton;

public class LinkButtons {
    public static JButton createLinkButton(String text, String url) {
        JButton button = new JButton(text);
        // The same color is given for both light and dark themes.
        button.setForeground(new JBColor(new Color(0x6B9AF9), new Color(0x6B9AF9)));
        button.setOpaque(false);
        button.setContentAreaFilled(false);
        button.setBorderPainted(false);
        button.addActionListener(e -> BrowserUtil.browse(url));
        return button;
    }
}
