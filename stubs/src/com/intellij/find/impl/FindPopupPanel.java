/* Stand-in for the IDE's com.intellij.find.impl.FindPopupPanel (the Find in Files popup), shown by the stand-in host; FindPopupHandler finds it by class name. */
package com.intellij.find.impl;

import com.intellij.ui.components.JBTextArea;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** The popup's panel: a title and the search text area. */
public class FindPopupPanel extends JPanel {
    private final JBTextArea searchArea = new JBTextArea(1, 40);

    public FindPopupPanel() {
        super(new BorderLayout());
        add(new JLabel("Find in Files"), BorderLayout.NORTH);
        add(searchArea, BorderLayout.CENTER);
    }

    public JBTextArea getSearchTextArea() {
        return searchArea;
    }
}
