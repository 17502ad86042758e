/*
 * Holds the user and environment fields shared by the service request bodies; LogSyncRequest
 * extends it, so a batch carries these fields beside its own. Each field is a plain String with a
 * getter and setter, starts as null, and is stored exactly as given, with no checks.
 */
package com.lordefen.smartinputintellij.model;

/**
 * User and environment fields that every service request carries.
 */
public class BaseRequest {
    /**
     * No format or uniqueness check is applied here; the request carries whatever value the caller
     * set.
     */
    private String uuid;

    private String userName;

    private String fullVersion;

    private String buildNumber;

    private String osName;

    private String osArch;

    private String osVersion;

    private String pluginVersion;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsArch() {
        return osArch;
    }

    public void setOsArch(String osArch) {
        this.osArch = osArch;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }
}
