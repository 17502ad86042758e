package com.lordefen.smartinputintellij.model;

import java.util.List;

/**
 * Bean for a named word list; words is stored and returned as given, with no copy and null
 * allowed.
 */
public class WordListConfig {
    private String name;
    private String code;
    private List<String> words;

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

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
