/*
 * Holds a block of settings, each with a default, so a fresh instance is usable before anything
 * else is applied. Every field is a plain property with a matching getter and setter, so a
 * bean-style binder can fill fields by property name and leave any it does not set at their
 * defaults. The values cover a service address, timing thresholds, guide and purchase links, and
 * one message for the user.
 */
package com.lordefen.smartinputintellij.model;

public class RemoteConfig {
    /**
     * The default includes a scheme and a port, so it works as a base address rather than a bare
     * host name.
     */
    private String serviceHostName = "http://203.0.113.10:8080";
    /**
     * These timing values are boxed Long or Integer, so a setter can store null, and a caller that
     * unboxes the getter's result would then throw NullPointerException.
     */
    private Long sameLanguageTwiceTimeInterval = 1000L;
    private Long inputSourceChangeKeyEventTimeInterval = 30L;
    private Long inputSourceChangeDelayEffectTime = 600L;
    private Long inputSourceStatusSwitchMaxKeyTimeInterval = 320L;
    private Long ignoreCaretBetweenDocumentChangeTimeInterval = 100L;
    /**
     * Default message, in Chinese, telling the user the usage period has ended, that pressing the
     * activate button continues use, and inviting feedback.
     */
    private String guidePurchaseAfterExpired = "使用期限已经到，继续使用请点击激活按钮，如果您有不好的使用体验，可以通过微信公众号“示例助手”让我们知道，我们将持续进行优化。";
    /**
     * Its default is the same address as officialWebsiteUrl, but the two are separate fields, so
     * changing one leaves the other as it was.
     */
    private String guidePurchaseOutsideUrl = "https://docs.example/album";
    /**
     * At 50000 this default is far above every other timing default, which all lie between 30 and
     * 1000.
     */
    private Long inputSourceManagerKeyDelay = 50000L;
    private Long projectSearchChangeDelay = 1000L;
    /**
     * The only Integer among the timing values, so its getter returns Integer while the others
     * return Long, and callers that mix them must convert.
     */
    private Integer documentChangeMergeTimeRange = 70;
    private String officialWebsiteUrl = "https://docs.example/album";
    /**
     * Base address for guide documents; its default ends without a trailing slash.
     */
    private String guideBaseUrl = "https://files.example/guidedoc";

    public String getServiceHostName() {
        return serviceHostName;
    }

    public void setServiceHostName(String serviceHostName) {
        this.serviceHostName = serviceHostName;
    }

    public Long getSameLanguageTwiceTimeInterval() {
        return sameLanguageTwiceTimeInterval;
    }

    public void setSameLanguageTwiceTimeInterval(Long sameLanguageTwiceTimeInterval) {
        this.sameLanguageTwiceTimeInterval = sameLanguageTwiceTimeInterval;
    }

    public Long getInputSourceChangeKeyEventTimeInterval() {
        return inputSourceChangeKeyEventTimeInterval;
    }

    public void setInputSourceChangeKeyEventTimeInterval(Long inputSourceChangeKeyEventTimeInterval) {
        this.inputSourceChangeKeyEventTimeInterval = inputSourceChangeKeyEventTimeInterval;
    }

    public Long getInputSourceChangeDelayEffectTime() {
        return inputSourceChangeDelayEffectTime;
    }

    public void setInputSourceChangeDelayEffectTime(Long inputSourceChangeDelayEffectTime) {
        this.inputSourceChangeDelayEffectTime = inputSourceChangeDelayEffectTime;
    }

    public Long getInputSourceStatusSwitchMaxKeyTimeInterval() {
        return inputSourceStatusSwitchMaxKeyTimeInterval;
    }

    public void setInputSourceStatusSwitchMaxKeyTimeInterval(Long inputSourceStatusSwitchMaxKeyTimeInterval) {
        this.inputSourceStatusSwitchMaxKeyTimeInterval = inputSourceStatusSwitchMaxKeyTimeInterval;
    }

    public Long getIgnoreCaretBetweenDocumentChangeTimeInterval() {
        return ignoreCaretBetweenDocumentChangeTimeInterval;
    }

    public void setIgnoreCaretBetweenDocumentChangeTimeInterval(Long ignoreCaretBetweenDocumentChangeTimeInterval) {
        this.ignoreCaretBetweenDocumentChangeTimeInterval = ignoreCaretBetweenDocumentChangeTimeInterval;
    }

    public String getGuidePurchaseAfterExpired() {
        return guidePurchaseAfterExpired;
    }

    public void setGuidePurchaseAfterExpired(String guidePurchaseAfterExpired) {
        this.guidePurchaseAfterExpired = guidePurchaseAfterExpired;
    }

    public String getGuidePurchaseOutsideUrl() {
        return guidePurchaseOutsideUrl;
    }

    public void setGuidePurchaseOutsideUrl(String guidePurchaseOutsideUrl) {
        this.guidePurchaseOutsideUrl = guidePurchaseOutsideUrl;
    }

    public Long getInputSourceManagerKeyDelay() {
        return inputSourceManagerKeyDelay;
    }

    public void setInputSourceManagerKeyDelay(Long inputSourceManagerKeyDelay) {
        this.inputSourceManagerKeyDelay = inputSourceManagerKeyDelay;
    }

    public Long getProjectSearchChangeDelay() {
        return projectSearchChangeDelay;
    }

    public void setProjectSearchChangeDelay(Long projectSearchChangeDelay) {
        this.projectSearchChangeDelay = projectSearchChangeDelay;
    }

    public Integer getDocumentChangeMergeTimeRange() {
        return documentChangeMergeTimeRange;
    }

    public void setDocumentChangeMergeTimeRange(Integer documentChangeMergeTimeRange) {
        this.documentChangeMergeTimeRange = documentChangeMergeTimeRange;
    }

    public String getOfficialWebsiteUrl() {
        return officialWebsiteUrl;
    }

    public void setOfficialWebsiteUrl(String officialWebsiteUrl) {
        this.officialWebsiteUrl = officialWebsiteUrl;
    }

    public String getGuideBaseUrl() {
        return guideBaseUrl;
    }

    public void setGuideBaseUrl(String guideBaseUrl) {
        this.guideBaseUrl = guideBaseUrl;
    }
}
