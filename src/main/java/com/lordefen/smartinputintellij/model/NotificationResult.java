package com.lordefen.smartinputintellij.model;

/**
 * The service's notice: its text and an optional link.
 */
public class NotificationResult extends Result {
    private String content;

    /**
     * Both fields sit beside the success flag and message inherited from Result.
     */
    private String url;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
