/* Stand-in for the IDE's com.intellij.openapi.wm.FocusWatcher: only the members the plug-in calls. */
package com.intellij.openapi.wm;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Follows keyboard focus inside a component tree: install it on the top component, and
 * {@link #focusedComponentChanged} is called when a component of the tree gains focus, and with
 * null when focus leaves the tree. Components added to the tree later are watched too.
 */
public class FocusWatcher implements ContainerListener, FocusListener {
    private Component topComponent;

    public void install(@NotNull Component component) {
        if (topComponent == null) {
            topComponent = component;
        }
        component.addFocusListener(this);
        if (component instanceof Container container) {
            container.addContainerListener(this);
            for (Component child : container.getComponents()) {
                install(child);
            }
        }
    }

    public void deinstall(@Nullable Component component) {
        if (component == null) {
            return;
        }
        component.removeFocusListener(this);
        if (component instanceof Container container) {
            container.removeContainerListener(this);
            for (Component child : container.getComponents()) {
                deinstall(child);
            }
        }
        if (component == topComponent) {
            topComponent = null;
        }
    }

    @Override
    public void componentAdded(ContainerEvent e) {
        install(e.getChild());
    }

    @Override
    public void componentRemoved(ContainerEvent e) {
        deinstall(e.getChild());
    }

    @Override
    public void focusGained(FocusEvent e) {
        focusedComponentChanged(e.getComponent(), e);
    }

    @Override
    public void focusLost(FocusEvent e) {
        Component opposite = e.getOppositeComponent();
        if (opposite == null || topComponent == null || !SwingUtilities.isDescendingFrom(opposite, topComponent)) {
            focusedComponentChanged(null, e);
        }
    }

    /** Called with the newly focused component of the tree, or null when focus left the tree. */
    protected void focusedComponentChanged(@Nullable Component component, @Nullable AWTEvent cause) {
    }
}
