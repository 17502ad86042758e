/* Stand-in for the IDE's com.intellij.openapi.actionSystem.DataContext: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Values (project, editor, ...) known at some place of the UI, looked up by data id. */
public interface DataContext {
    DataContext EMPTY_CONTEXT = dataId -> null;

    @Nullable Object getData(@NotNull String dataId);

    default <T> @Nullable T getData(@NotNull DataKey<T> key) {
        return key.getData(this);
    }
}
