/*
 * The base of the service responses. success stays false until it is set, and
 * HttpJsonClient.postJson fills success and message itself when a request fails.
 */
package com.lordefen.smartinputintellij.model;

/**
 * Common part of every service response.
 */
public class Result {
    private boolean success;

    private String message;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
