/* Stand-in for the IDE's com.intellij.openapi.ui.ComboBox: only the members the plug-in calls. */
package com.intellij.openapi.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** The platform's combo box; here a plain JComboBox. */
public class ComboBox<E> extends JComboBox<E> {
    public ComboBox() {
    }

    public ComboBox(E[] items) {
        super(items);
    }

    public ComboBox(ComboBoxModel<E> model) {
        super(model);
    }
}
