/* Stand-in IDE host: the editor factory that makes and releases editors, tells its listeners, and multicasts every editor's events. */
package standin;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorEventMulticaster;
import com.intellij.openapi.editor.event.EditorFactoryEvent;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx;
import com.intellij.openapi.editor.ex.FocusChangeListener;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Registered as the EditorFactory application service; editorFactoryListener extensions are added with {@link #addListener}. */
public final class EditorFactoryImpl extends EditorFactory {
    private final List<EditorFactoryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<EditorImpl> editors = new CopyOnWriteArrayList<>();
    private final Multicaster multicaster = new Multicaster();

    @Override
    public @NotNull EditorEventMulticaster getEventMulticaster() {
        return multicaster;
    }

    Multicaster multicaster() {
        return multicaster;
    }

    /**
     * Unlike IntelliJ's addEditorFactoryListener, which takes a parent disposable, this takes
     * none, and no method here removes a listener once added.
     */
    public void addListener(EditorFactoryListener listener) {
        listeners.add(listener);
    }

    public List<EditorImpl> getEditors() {
        return new ArrayList<>(editors);
    }

    @Override
    public Editor @NotNull [] getEditors(@NotNull Document document) {
        return editors.stream().filter(editor -> editor.getDocument() == document).toArray(Editor[]::new);
    }

    /** Makes an editor, puts it in its place in the UI (place), and fires editorCreated. */
    EditorImpl createEditor(Document document, @Nullable Project project, VirtualFile file, Consumer<EditorImpl> place) {
        EditorImpl editor = new EditorImpl(this, document, project, file);
        // Unlike IntelliJ's createEditor, which returns an editor not yet placed in any component,
        // this runs place before editorCreated fires, so factory listeners already find the editor
        // inside its container.
        place.accept(editor);
        editors.add(editor);
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        for (EditorFactoryListener l : listeners) {
            l.editorCreated(event);
        }
        return editor;
    }

    /** Fires editorReleased and disposes the editor. */
    void releaseEditor(EditorImpl editor) {
        if (!editors.remove(editor)) {
            return;
        }
        EditorFactoryEvent event = new EditorFactoryEvent(this, editor);
        for (EditorFactoryListener l : listeners) {
            l.editorReleased(event);
        }
        editor.dispose();
    }

    /** Listeners of all editors; each is removed when its parent disposable is disposed. */
    static final class Multicaster implements EditorEventMulticasterEx {
        private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
        private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
        private final List<EditorMouseListener> mouseListeners = new CopyOnWriteArrayList<>();
        private final List<FocusChangeListener> focusListeners = new CopyOnWriteArrayList<>();

        private static <T> void add(List<T> list, T listener, Disposable parent) {
            list.add(listener);
            Disposer.register(parent, () -> list.remove(listener));
        }

        @Override
        public void addCaretListener(@NotNull CaretListener listener, @NotNull Disposable parentDisposable) {
            add(caretListeners, listener, parentDisposable);
        }

        @Override
        public void addDocumentListener(@NotNull DocumentListener listener, @NotNull Disposable parentDisposable) {
            add(documentListeners, listener, parentDisposable);
        }

        @Override
        public void addEditorMouseListener(@NotNull EditorMouseListener listener, @NotNull Disposable parentDisposable) {
            add(mouseListeners, listener, parentDisposable);
        }

        @Override
        public void addFocusChangeListener(@NotNull FocusChangeListener listener, @NotNull Disposable parentDisposable) {
            add(focusListeners, listener, parentDisposable);
        }

        List<CaretListener> caretListeners() {
            return caretListeners;
        }

        List<DocumentListener> documentListeners() {
            return documentListeners;
        }

        List<EditorMouseListener> mouseListeners() {
            return mouseListeners;
        }

        void focusGained(Editor editor) {
            focusListeners.forEach(l -> l.focusGained(editor));
        }

        void focusLost(Editor editor) {
            focusListeners.forEach(l -> l.focusLost(editor));
        }
    }

    /** The FileEditorManager project service: knows the editor of the selected tab. */
    static final class FileEditors extends FileEditorManager {
        volatile EditorImpl selected;

        @Override
        public @Nullable Editor getSelectedTextEditor() {
            return selected;
        }
    }
}
