/* Stand-in IDE host: a text editor over a real Document, with its caret model, content component and mouse listeners. */
package standin;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.CaretVisualAttributes;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One caret, no folding or soft wraps: visual positions equal logical ones, a character is
 * {@link #CHAR_WIDTH} pixels wide and a line {@link #LINE_HEIGHT} high. Caret moves made by the
 * host and by document changes before the caret fire caret events to the caret model's listeners
 * and then to the editor factory's multicaster. All calls are made on the Swing event thread.
 */
public final class EditorImpl implements Editor {
    public static final int LINE_HEIGHT = 16;
    public static final int CHAR_WIDTH = 8;

    private final EditorFactoryImpl factory;
    private final Document document;
    private final Project project;
    private final VirtualFile file;
    private final ContentComponent content = new ContentComponent();
    private final JScrollPane scrollPane = new JScrollPane(content);
    private final CaretImpl caret = new CaretImpl();
    private final CaretModelImpl caretModel = new CaretModelImpl();
    private final List<EditorMouseListener> mouseListeners = new CopyOnWriteArrayList<>();
    private volatile boolean disposed;

    EditorImpl(EditorFactoryImpl factory, Document document, @Nullable Project project, VirtualFile file) {
        this.factory = factory;
        this.document = document;
        this.project = project;
        this.file = file;
        document.addDocumentListener(new DocumentListener() {
            @Override
            public void documentChanged(@NotNull DocumentEvent e) {
                caret.documentChanged(e);
            }
        });
    }

    /** The file the editor shows. */
    public @NotNull VirtualFile getFile() {
        return file;
    }

    /** The component that holds the content component; it goes into the frame. */
    public @NotNull JComponent getComponent() {
        return scrollPane;
    }

    @Override
    public @NotNull Document getDocument() {
        return document;
    }

    @Override
    public @Nullable Project getProject() {
        return project;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Disposing only sets the flag. The document listener added in the constructor stays, so a
     * disposed editor's caret still follows later edits; the IDE's editor release detaches the
     * editor from its document.
     */
    void dispose() {
        disposed = true;
    }

    @Override
    public @NotNull CaretModel getCaretModel() {
        return caretModel;
    }

    @Override
    public @NotNull JComponent getContentComponent() {
        return content;
    }

    @Override
    public int getLineHeight() {
        return LINE_HEIGHT;
    }

    @Override
    public @NotNull VisualPosition xyToVisualPosition(@NotNull Point p) {
        return new VisualPosition(Math.max(0, p.y / LINE_HEIGHT), Math.max(0, p.x / CHAR_WIDTH));
    }

    @Override
    public @NotNull Point visualPositionToXY(@NotNull VisualPosition pos) {
        return new Point(pos.column * CHAR_WIDTH, pos.line * LINE_HEIGHT);
    }

    @Override
    public @NotNull LogicalPosition visualToLogicalPosition(@NotNull VisualPosition pos) {
        return new LogicalPosition(pos.line, pos.column);
    }

    @Override
    public int logicalPositionToOffset(@NotNull LogicalPosition pos) {
        if (document.getLineCount() == 0) {
            return 0;
        }
        int line = Math.min(pos.line, document.getLineCount() - 1);
        return Math.min(document.getLineStartOffset(line) + pos.column, document.getLineEndOffset(line));
    }

    LogicalPosition offsetToLogicalPosition(int offset) {
        int line = document.getLineNumber(offset);
        return new LogicalPosition(line, offset - document.getLineStartOffset(line));
    }

    @Override
    public void addEditorMouseListener(@NotNull EditorMouseListener listener) {
        mouseListeners.add(listener);
    }

    @Override
    public void removeEditorMouseListener(@NotNull EditorMouseListener listener) {
        mouseListeners.remove(listener);
    }

    /** The offset of a 1-based line and column, clamped to the document. */
    public int offsetOf(int line, int column) {
        return logicalPositionToOffset(new LogicalPosition(Math.max(0, line - 1), Math.max(0, column - 1)));
    }

    /** Start of the selection, or the caret offset when nothing is selected. */
    public int getSelectionStart() {
        return caret.selectionStart;
    }

    /** End of the selection, or the caret offset when nothing is selected. */
    public int getSelectionEnd() {
        return caret.selectionEnd;
    }

    /** Moves the caret (and drops the selection), firing a caret event if its position changes. */
    public void moveCaret(int offset) {
        caret.move(offset, offset, offset);
    }

    /** Selects start..end with the caret at end. */
    public void select(int start, int end) {
        caret.move(end, Math.min(start, end), Math.max(start, end));
    }

    /** Passes a mouse event on the content component to the editor's mouse listeners, then to the multicaster's. */
    void fireMouse(MouseEvent awt) {
        EditorMouseEvent event = new EditorMouseEvent(this, awt);
        for (EditorMouseListener l : mouseListeners) {
            dispatchMouse(l, event);
        }
        for (EditorMouseListener l : factory.multicaster().mouseListeners()) {
            dispatchMouse(l, event);
        }
    }

    /** An AWT mouse event on the content component over offset. */
    MouseEvent mouseEvent(int id, int offset) {
        LogicalPosition pos = offsetToLogicalPosition(offset);
        Point p = visualPositionToXY(new VisualPosition(pos.line, pos.column));
        int mask = id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        return new MouseEvent(content, id, System.currentTimeMillis(), mask, p.x + 1, p.y + LINE_HEIGHT / 2, 1, false, MouseEvent.BUTTON1);
    }

    private static void dispatchMouse(EditorMouseListener l, EditorMouseEvent e) {
        switch (e.getMouseEvent().getID()) {
            case MouseEvent.MOUSE_PRESSED -> l.mousePressed(e);
            case MouseEvent.MOUSE_RELEASED -> l.mouseReleased(e);
            case MouseEvent.MOUSE_CLICKED -> l.mouseClicked(e);
            default -> { }
        }
    }

    /** The caret's file, line and column (1-based) and its line with a bar at the caret, e.g. {@code A.java 3:5  int |x;}. */
    public @NotNull String describeCaret() {
        return describe(caret.offset);
    }

    /** The same for any offset. */
    public @NotNull String describe(int offset) {
        int line = document.getLineNumber(offset);
        int start = document.getLineStartOffset(line);
        int end = document.getLineEndOffset(line);
        String text = document.getText(new TextRange(start, offset)) + "|" + document.getText(new TextRange(offset, end));
        return file.getName() + " " + (line + 1) + ":" + (offset - start + 1) + "  " + text.strip();
    }

    @Override
    public String toString() {
        return "Editor[" + file.getName() + "]";
    }

    /** The content component; the data context finds its editor through it. */
    public final class ContentComponent extends JComponent {
        ContentComponent() {
            setFocusable(true);
            setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        }

        public EditorImpl getEditor() {
            return EditorImpl.this;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(100 * CHAR_WIDTH, Math.max(1, document.getLineCount()) * LINE_HEIGHT + LINE_HEIGHT);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(getFont());
            g.setColor(Color.BLACK);
            for (int i = 0; i < document.getLineCount(); i++) {
                String line = document.getText(new TextRange(document.getLineStartOffset(i), document.getLineEndOffset(i)));
                for (int col = 0; col < line.length(); col++) {
                    g.drawString(String.valueOf(line.charAt(col)), x(line, col), (i + 1) * LINE_HEIGHT - 4);
                }
            }
            CaretVisualAttributes a = caret.attributes;
            LogicalPosition p = offsetToLogicalPosition(caret.offset);
            String line = document.getText(new TextRange(document.getLineStartOffset(p.line), document.getLineEndOffset(p.line)));
            g.setColor(a.getColor() == null ? Color.BLACK : a.getColor());
            int width = a.getShape() == CaretVisualAttributes.Shape.BLOCK ? CHAR_WIDTH : 2 + a.getWeight().getDelta();
            g.fillRect(x(line, p.column), p.line * LINE_HEIGHT, Math.max(1, width), LINE_HEIGHT);
        }

        /** Where column col of line is painted: wide (CJK) characters take two cells. */
        private int x(String line, int col) {
            int x = 0;
            for (int i = 0; i < col && i < line.length(); i++) {
                x += line.charAt(i) < 0x2E80 ? CHAR_WIDTH : 2 * CHAR_WIDTH;
            }
            return x;
        }
    }

    private final class CaretModelImpl implements CaretModel {
        private final List<CaretListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public @NotNull Caret getPrimaryCaret() {
            return caret;
        }

        @Override
        public int getOffset() {
            return caret.offset;
        }

        @Override
        public @NotNull VisualPosition getVisualPosition() {
            return caret.getVisualPosition();
        }

        @Override
        public void addCaretListener(@NotNull CaretListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeCaretListener(@NotNull CaretListener listener) {
            listeners.remove(listener);
        }
    }

    private final class CaretImpl implements Caret {
        private int offset;
        private int selectionStart;
        private int selectionEnd;
        private CaretVisualAttributes attributes = CaretVisualAttributes.DEFAULT;

        void move(int newOffset, int selStart, int selEnd) {
            int max = document.getTextLength();
            LogicalPosition old = offsetToLogicalPosition(offset);
            offset = Math.max(0, Math.min(newOffset, max));
            selectionStart = Math.max(0, Math.min(selStart, max));
            selectionEnd = Math.max(0, Math.min(selEnd, max));
            LogicalPosition now = offsetToLogicalPosition(offset);
            // Only a change of logical position fires an event. A change of the selection alone
            // tells no one, where the IDE's editor would notify its selection listeners.
            if (!old.equals(now)) {
                CaretEvent event = new CaretEvent(this, old, now);
                for (CaretListener l : caretModel.listeners) {
                    l.caretPositionChanged(event);
                }
                for (CaretListener l : factory.multicaster().caretListeners()) {
                    l.caretPositionChanged(event);
                }
            }
            content.repaint();
            if (content.isShowing()) {
                Point p = visualPositionToXY(getVisualPosition());
                content.scrollRectToVisible(new java.awt.Rectangle(p.x, p.y, CHAR_WIDTH, LINE_HEIGHT));
            }
        }

        /**
         * Keeps the caret on the same text when a change lands before it, as the IDE's caret model does;
         * text inserted at the caret leaves it in front of the text (typing moves it after the change).
         */
        void documentChanged(DocumentEvent e) {
            int end = e.getOffset() + e.getOldLength();
            boolean after = offset > end || offset == end && e.getOldLength() > 0;
            int moved = after ? offset + e.getNewLength() - e.getOldLength() : Math.min(offset, e.getOffset());
            // Any document change drops the selection to the caret. The IDE's caret instead keeps
            // its selection as a range that moves with the text.
            if (moved != offset) {
                move(moved, moved, moved);
            } else {
                selectionStart = selectionEnd = offset;
            }
            content.revalidate();
            content.repaint();
        }

        VisualPosition getVisualPosition() {
            LogicalPosition p = offsetToLogicalPosition(offset);
            return new VisualPosition(p.line, p.column);
        }

        @Override
        public @NotNull Editor getEditor() {
            return EditorImpl.this;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public @Nullable String getSelectedText() {
            return selectionStart == selectionEnd ? null : document.getText(new TextRange(selectionStart, selectionEnd));
        }

        @Override
        public @NotNull CaretVisualAttributes getVisualAttributes() {
            return attributes;
        }

        @Override
        public void setVisualAttributes(@NotNull CaretVisualAttributes attributes) {
            boolean changed = !attributes.equals(this.attributes);
            this.attributes = attributes;
            if (changed) {
                Color c = attributes.getColor();
                // Unlike the IDE, every change of the caret's look is printed, with the colour as
                // six hex digits or "default".
                System.out.println("caret: " + (c == null ? "default" : String.format("#%06X", c.getRGB() & 0xFFFFFF))
                        + "/" + attributes.getWeight() + "/" + attributes.getShape() + " (" + file.getName() + ")");
                content.repaint();
            }
        }
    }
}
