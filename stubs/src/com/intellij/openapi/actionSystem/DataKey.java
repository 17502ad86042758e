/* Stand-in for the IDE's com.intellij.openapi.actionSystem.DataKey: only the members the plug-in calls. */
package com.intellij.openapi.actionSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A typed name for a value in a {@link DataContext}; there is one key per name. */
public final class DataKey<T> {
    private static final Map<String, DataKey<?>> KEYS = new ConcurrentHashMap<>();

    private final String name;

    private DataKey(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    public static <T> @NotNull DataKey<T> create(@NotNull String name) {
        return (DataKey<T>) KEYS.computeIfAbsent(name, DataKey::new);
    }

    public @NotNull String getName() {
        return name;
    }

    public boolean is(@Nullable String dataId) {
        return name.equals(dataId);
    }

    /** The value the context holds under this key's name, or null. */
    @SuppressWarnings("unchecked")
    public @Nullable T getData(@NotNull DataContext dataContext) {
        return (T) dataContext.getData(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
