/*
 * Keeps a bounded in-memory queue of timestamped plugin error messages and uploads them in batches
 * through the remote API. addLog and the copy step in flushLogs share the class lock. flushLogs
 * uploads a snapshot and leaves the queue as it is, so entries stay until newer ones push them
 * out.
 */
package com.lordefen.smartinputintellij.util;

import com.intellij.openapi.diagnostic.Logger;
import com.lordefen.smartinputintellij.action.CheckUuidAction;
import com.lordefen.smartinputintellij.constant.LogLevel;
import com.lordefen.smartinputintellij.model.LogContent;
import com.lordefen.smartinputintellij.service.RemoteApi;
import com.lordefen.smartinputintellij.service.RemoteApiImpl;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.stream.Collectors;

public class LogBuffer {
    private static final Logger logger = Logger.getInstance(LogBuffer.class);
    private static final RemoteApi uploader = RemoteApiImpl.INSTANCE;

    private static final Integer maxLogEntries = 100;
    private static final Queue<LogContent> logQueue = new LinkedList<>();
    private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public static synchronized void addLog(String content) {
        // The first LogContent field is passed as null, and the timestamp uses local time to the
        // millisecond.
        logQueue.offer(new LogContent(
                null,
                timestampFormatter.format(LocalDateTime.now()),
                content
        ));
        // Caps the queue at 100 entries by dropping the oldest after each insert, e.g. the 101st
        // addLog evicts the first.
        if (logQueue.size() > maxLogEntries) {
            logQueue.poll();
        }
    }

    /**
     * Uploads each entry once, in batches of 10, e.g. 25 entries give three batches 0-10, 10-20,
     * 20-25.
     */
    public static void flushLogs() {
        try {
            int batchSize = 10;
            // Copies the queue under the lock that addLog uses.
            List<LogContent> logContents;
            synchronized (LogBuffer.class) {
                logContents = logQueue.stream()
                                      .filter(Objects::nonNull)
                                      .collect(Collectors.toList());
            }
            // Rounding the division up sends a final partial batch, and an empty queue gives zero
            // batches and no upload call.
            int times = (logContents.size() + batchSize - 1) / batchSize;
            for (int i = 0; i < times; i++) {
                int fromInclusive = i * batchSize;
                int toExclusive = Math.min((i + 1) * batchSize, logContents.size());
                uploader.syncLog(
                        LogLevel.PLUGIN_ERROR.name(),
                        logContents.subList(fromInclusive, toExclusive)
                );
            }
        } catch (Throwable e) {
            // Any failure stops the remaining batches, and the whole queue is then written to the
            // IDE log instead, except entries that carry the CheckUuidAction log prefix.
            logger.warn("syncLogException:", e);
            for (LogContent logContent : logQueue) {
                if (logContent != null &&
                    logContent.getContent() != null &&
                    !logContent.getContent().contains(CheckUuidAction.LOG_PREFIX)) {
                    logger.warn(logContent.getContent());
                }
            }
        }
    }
}
