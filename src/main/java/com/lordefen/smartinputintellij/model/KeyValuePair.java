/*
 * Holds one string key and one string value as a mutable bean, filled by constructor or setters.
 */
package com.lordefen.smartinputintellij.model;

import com.alibaba.fastjson.JSON;

public class KeyValuePair {
    private String key;
    private String value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // fastjson builds the JSON from the getters, e.g. key "a" and value "b" give
        // {"key":"a","value":"b"}.
        return JSON.toJSONString(this);
    }
}
