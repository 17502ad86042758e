/*
 * One log line whose source, time and content are set only by the constructor, with no setters.
 * Time is kept as text and is never parsed.
 */
package com.lordefen.smartinputintellij.model;

/**
 * One buffered log entry.
 */
public class LogContent {
    private String source;

    private String time;

    private String content;

    public LogContent(String source, String time, String content) {
        this.source = source;
        this.time = time;
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
