/* Stand-in for the IDE's com.intellij.ide.actions.searcheverywhere.SearchEverywhereUI (the Search Everywhere popup), shown by the stand-in host; SearchEverywhereHandler finds it by class name. */
package com.intellij.ide.actions.searcheverywhere;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The popup's panel: a title and the search field. */
public class SearchEverywhereUI extends JPanel {
    private final JTextField searchField = new JTextField(40);

    public SearchEverywhereUI() {
        super(new BorderLayout());
        add(new JLabel("Search Everywhere"), BorderLayout.NORTH);
        add(searchField, BorderLayout.CENTER);
    }

    public JTextField getSearchField() {
        return searchField;
    }
}
