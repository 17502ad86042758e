package com.lordefen.smartinputintellij.model;

/**
 * The string literal at the caret: its text without quotes, and the variable, or the method or
 * annotation and its parameter, that it is given to; every field may be null.
 */
public class StringContext {
    private String text;
    private String variableName;
    private String parameterName;
    /**
     * Holds the annotation's short name or the called method's name.
     */
    private String methodName;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
