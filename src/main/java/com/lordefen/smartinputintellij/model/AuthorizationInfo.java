/*
 * Adds a query timestamp, an expiry timestamp and a license string to the fields inherited from
 * Result; all three are nullable and stay null until set.
 */
package com.lordefen.smartinputintellij.model;

public class AuthorizationInfo extends Result {
    private Long queryTimestamp;

    private Long expireTimestamp;

    private String license;

    public Long getQueryTimestamp() {
        return queryTimestamp;
    }

    public void setQueryTimestamp(Long queryTimestamp) {
        this.queryTimestamp = queryTimestamp;
    }

    public Long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(Long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
