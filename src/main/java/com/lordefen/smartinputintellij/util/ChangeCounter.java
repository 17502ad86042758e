/*
 * Counts editor language changes in two steps: recordChange only marks that something changed, and
 * flushChanges turns any pending marks into one increment of today's count in the shared user
 * state, then passes the new count to each registered listener in order.
 */
package com.lordefen.smartinputintellij.util;

import com.lordefen.smartinputintellij.config.UserState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class ChangeCounter {
    private static final List<Consumer<Long>> listeners = new ArrayList<>();
    private static final AtomicLong pendingChanges = new AtomicLong(0);

    public static void recordChange() {
        pendingChanges.incrementAndGet();
    }

    public static void flushChanges() {
        if (pendingChanges.get() == 0) {
            return;
        }
        // Pending marks collapse into one: three recordChange calls followed by one flush raise
        // today's count by 1, not 3.
        pendingChanges.set(0);
        long todayCount = UserState.userState().todayLanguageChangeTimes + 1;
        UserState.userState().todayLanguageChangeTimes = todayCount;
        for (Consumer<Long> listener : listeners) {
            listener.accept(todayCount);
        }
    }

    public static void addListener(Consumer<Long> listener) {
        listeners.add(listener);
    }
}
