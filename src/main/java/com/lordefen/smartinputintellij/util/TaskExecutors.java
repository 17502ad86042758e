/*
 * Holds shared background executors: a two-thread scheduler for delayed tasks, and two small pools
 * that differ only in what happens when they are saturated.
 */
package com.lordefen.smartinputintellij.util;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutors {
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    /**
     * One core thread; extra threads up to three start only once the three-slot queue is full, and
     * idle extras end after 20 seconds. Beyond that, the submitting thread runs the task itself.
     */
    private static final ThreadPoolExecutor callerRunsExecutor = new ThreadPoolExecutor(
            1, 3, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<>(3),
            new ThreadFactoryBuilder().setNameFormat("smart-input-caller").build(),
            new ThreadPoolExecutor.CallerRunsPolicy()
    );

    /**
     * Same sizing, but when saturated the oldest queued task is dropped to admit the new one.
     */
    private static final ThreadPoolExecutor discardOldestExecutor = new ThreadPoolExecutor(
            1, 3, 20, TimeUnit.SECONDS, new LinkedBlockingQueue<>(3),
            new ThreadFactoryBuilder().setNameFormat("smart-input-abort").build(),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    public static void submitCallerRuns(Runnable task) {
        callerRunsExecutor.submit(task);
    }

    public static void submitDiscardOldest(Runnable task) {
        discardOldestExecutor.submit(task);
    }

    public static void scheduleDelayed(Runnable task, int delayMillis) {
        scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
