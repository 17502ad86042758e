/* Stand-in for the IDE's com.intellij.codeInsight.hint.HintManagerImpl: only the members the plug-in calls. */
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.ui.LightweightHint;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * Shows one editor hint at a time: a new hint hides the previous one. HIDE_BY_TEXT_CHANGE hides it
 * when the editor's document changes, HIDE_BY_SCROLLING when the editor's content moves, and a
 * timeout above 0 after that many milliseconds; UPDATE_BY_SCROLLING is not supported. Without a
 * display the hint only prints its line (see {@link LightweightHint#show}).
 */
public class HintManagerImpl extends HintManager {
    private Runnable hideCurrent = () -> { };

    /** Point in the editor's content component where a hint placed ABOVE or UNDER pos starts. */
    public static @NotNull Point getHintPosition(@NotNull LightweightHint hint, @NotNull Editor editor,
                                                 @NotNull VisualPosition pos, short constraint) {
        Point p = editor.visualPositionToXY(pos);
        if (constraint == ABOVE) {
            p.y -= hint.getComponent().getPreferredSize().height;
        } else if (constraint == UNDER) {
            p.y += editor.getLineHeight();
        }
        return p;
    }

    public void showEditorHint(@NotNull LightweightHint hint, @NotNull Editor editor, @NotNull Point p, int flags,
                               int timeout, boolean reviveOnEditorChange, short position) {
        if (SwingUtilities.isEventDispatchThread()) {
            doShow(hint, editor, p, flags, timeout);
        } else {
            SwingUtilities.invokeLater(() -> doShow(hint, editor, p, flags, timeout));
        }
    }

    private synchronized void doShow(LightweightHint hint, Editor editor, Point p, int flags, int timeout) {
        hideCurrent.run();
        if (editor.isDisposed()) {
            return;
        }
        JComponent parent = editor.getContentComponent();
        hint.show(parent, p.x, p.y);
        List<Runnable> undo = new ArrayList<>();
        Runnable hide = () -> {
            hint.hide();
            undo.forEach(Runnable::run);
            undo.clear();
        };
        if ((flags & HIDE_BY_TEXT_CHANGE) != 0) {
            DocumentListener listener = new DocumentListener() {
                @Override
                public void documentChanged(@NotNull DocumentEvent event) {
                    SwingUtilities.invokeLater(hide);
                }
            };
            editor.getDocument().addDocumentListener(listener);
            undo.add(() -> editor.getDocument().removeDocumentListener(listener));
        }
        if ((flags & HIDE_BY_SCROLLING) != 0) {
            ComponentAdapter listener = new ComponentAdapter() {
                @Override
                public void componentMoved(ComponentEvent e) {
                    hide.run();
                }
            };
            parent.addComponentListener(listener);
            undo.add(() -> parent.removeComponentListener(listener));
        }
        if (timeout > 0) {
            Timer timer = new Timer(timeout, e -> hide.run());
            timer.setRepeats(false);
            timer.start();
            undo.add(timer::stop);
        }
        hideCurrent = hide;
    }

    @Override
    public synchronized void hideAllHints() {
        hideCurrent.run();
    }
}
