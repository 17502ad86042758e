package com.lordefen.smartinputintellij.model;

import java.util.List;

/**
 * The variable declaration at the caret: its type (val or var in Kotlin), its name and its
 * modifiers; modifiers is stored and returned as given, with no copy and null allowed.
 */
public class PropertyContext {
    /**
     * Java resolution fills type with the type's presentable text and modifiers with keyword text
     * only, such as final or static.
     */
    private String type;
    private String variableName;
    private List<String> modifiers;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public List<String> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<String> modifiers) {
        this.modifiers = modifiers;
    }
}
