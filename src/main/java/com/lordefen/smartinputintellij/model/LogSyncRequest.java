/*
 * Extends BaseRequest with a log level and a list of LogContent entries, so one request sends the
 * user and environment fields once for a whole batch. The list is stored and returned as given,
 * without a copy.
 */
package com.lordefen.smartinputintellij.model;

import java.util.List;

/**
 * A batch of buffered log entries for the service.
 */
public class LogSyncRequest extends BaseRequest {
    private String logLevel;

    private List<LogContent> content;

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public List<LogContent> getContent() {
        return content;
    }

    public void setContent(List<LogContent> content) {
        this.content = content;
    }
}
