package com.lordefen.smartinputintellij.model;

/**
 * Plain bean for a named item with a code, a tip and a url; every field may be null.
 */
public class ItemInfo {
    private String name;
    private String code;
    private String tip;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
