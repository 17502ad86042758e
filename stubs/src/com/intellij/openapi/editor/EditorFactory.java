/* Stand-in for the IDE's com.intellij.openapi.editor.EditorFactory: only the members the plug-in calls. */
package com.intellij.openapi.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.EditorEventMulticaster;

import org.jetbrains.annotations.NotNull;

/** Creates editors and tells about them; the host registers its implementation as an application service. */
public abstract class EditorFactory {
    public static EditorFactory getInstance() {
        return ApplicationManager.getApplication().getService(EditorFactory.class);
    }

    /** Listeners added here hear the events of every editor the factory made. */
    public abstract @NotNull EditorEventMulticaster getEventMulticaster();

    /** The open editors of a document. */
    public abstract Editor @NotNull [] getEditors(@NotNull Document document);
}
