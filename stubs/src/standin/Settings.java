/* Stand-in IDE host: the Settings dialog (ShowSettingsUtil service). Opens a settings page, lists its fields, changes one, applies. */
package standin;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One page open at a time. The page is made from the configurable class as the IDE makes it from
 * the projectConfigurable extension (a Project constructor gets the project), then createComponent
 * and reset. With a display it shows in a window with OK, Apply and Cancel; without one the page's
 * fields are printed. Fields are the page's combo boxes, check boxes and editable text components,
 * numbered in order and named by their label (the JLabel before them, or their own text).
 */
public final class Settings extends ShowSettingsUtil {
    private final Host host;
    private Configurable page;
    private JComponent component;
    private JDialog dialog;

    Settings(Host host) {
        this.host = host;
    }

    /** A field of the open page. */
    public record Field(int number, String tab, String label, JComponent component) {
        public String value() {
            if (component instanceof JComboBox<?> combo) {
                return String.valueOf(combo.getSelectedItem());
            }
            if (component instanceof JToggleButton toggle) {
                return String.valueOf(toggle.isSelected());
            }
            return ((JTextComponent) component).getText();
        }

        @Override
        public String toString() {
            String options = "";
            if (component instanceof JComboBox<?> combo) {
                List<String> items = new ArrayList<>();
                for (int i = 0; i < combo.getItemCount(); i++) {
                    items.add(String.valueOf(combo.getItemAt(i)));
                }
                options = " " + items;
            }
            String value = value();
            value = value.length() > 80 ? value.substring(0, 80) + "..." : value;
            return number + ". [" + tab + "] " + label + " = " + value + options;
        }
    }

    @Override
    public <T extends Configurable> void showSettingsDialog(@Nullable Project project, @NotNull Class<T> toSelect) {
        close();
        page = (Configurable) host.instantiate(toSelect, project);
        component = page.createComponent();
        page.reset();
        System.out.println("settings: opened " + page.getDisplayName());
        if (GraphicsEnvironment.isHeadless()) {
            print();
            return;
        }
        // The IDE's Settings dialog is modal and blocks until closed. This one is modeless, so
        // showSettingsDialog returns while the window is still open.
        dialog = new JDialog(null, "Settings - " + page.getDisplayName(), JDialog.ModalityType.MODELESS);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // OK closes the window even when apply reports a ConfigurationException. The IDE's dialog
        // shows the error instead and stays open.
        buttons.add(button("OK", () -> {
            apply();
            close();
        }));
        buttons.add(button("Apply", this::apply));
        buttons.add(button("Cancel", this::close));
        JPanel content = new JPanel(new BorderLayout());
        content.add(component, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setVisible(true);
    }

    private static JButton button(String text, Runnable action) {
        JButton b = new JButton(text);
        b.addActionListener(e -> action.run());
        return b;
    }

    public @Nullable Configurable page() {
        return page;
    }

    /** The open page's fields; empty when no page is open. */
    public List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        if (component != null) {
            collect(component, "", new String[]{""}, fields);
        }
        return fields;
    }

    private static void collect(Component c, String tab, String[] label, List<Field> fields) {
        if (c instanceof JTabbedPane tabs) {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                collect(tabs.getComponentAt(i), tabs.getTitleAt(i), new String[]{""}, fields);
            }
            return;
        }
        if (c instanceof JLabel l && l.getText() != null) {
            label[0] = l.getText().replaceAll("<[^>]*>", "").replaceAll("[:：]\\s*$", "").trim();
        } else if (c instanceof JToggleButton t) {
            fields.add(new Field(fields.size() + 1, tab, t.getText(), t));
        } else if (c instanceof JComboBox<?> || c instanceof JTextComponent t && t.isEditable()) {
            fields.add(new Field(fields.size() + 1, tab, label[0], (JComponent) c));
            label[0] = "";
        } else if (c instanceof Container container && !(c instanceof AbstractButton)) {
            for (Component child : container.getComponents()) {
                collect(child, tab, label, fields);
            }
        }
    }

    public void print() {
        fields().forEach(f -> System.out.println("settings: " + f));
    }

    /** The field numbered key, or the first whose label (or "tab/label") starts with key. */
    public Field field(String key) {
        for (Field f : fields()) {
            if (key.equals(String.valueOf(f.number())) || f.label().startsWith(key) || (f.tab() + "/" + f.label()).startsWith(key)) {
                return f;
            }
        }
        throw new IllegalArgumentException("no settings field " + key + (page == null ? " (no page open)" : ""));
    }

    /** Changes a field as a user would: picks the combo item with that text, ticks a box (true/false), or types into a text field. */
    public void set(String key, String value) {
        Field f = field(key);
        if (f.component() instanceof JComboBox<?> combo) {
            Object item = null;
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (String.valueOf(combo.getItemAt(i)).equals(value)) {
                    item = combo.getItemAt(i);
                }
            }
            if (item == null) {
                throw new IllegalArgumentException("no option " + value + " in " + f);
            }
            combo.setSelectedItem(item);
        } else if (f.component() instanceof JToggleButton toggle) {
            toggle.setSelected(Boolean.parseBoolean(value) || "on".equals(value) || "yes".equals(value));
        } else {
            ((JTextComponent) f.component()).setText(value);
        }
        System.out.println("settings: " + field(String.valueOf(f.number())));
    }

    /** Applies the page; prints whether the page reported itself modified. */
    public void apply() {
        if (page == null) {
            throw new IllegalStateException("no settings page open");
        }
        System.out.println("settings: modified=" + page.isModified());
        try {
            page.apply();
            System.out.println("settings: applied");
        } catch (ConfigurationException e) {
            System.out.println("settings: cannot apply: " + e.getMessage());
        }
    }

    public void reset() {
        if (page != null) {
            page.reset();
            System.out.println("settings: reset");
        }
    }

    public void close() {
        if (page != null) {
            page.disposeUIResources();
            page = null;
            component = null;
            System.out.println("settings: closed");
        }
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }
}
