/*
 * Pairs each comment kind with the token that starts it and the token that ends it; SINGLE carries
 * an empty end token.
 */
package com.lordefen.smartinputintellij.constant;

/**
 * 注释符枚举
 */
public enum CommentType {
    /**
     * 单行
     */
    SINGLE("//", ""),
    /**
     * 多行
     */
    MULTILINE("/*", "*/"),
    /**
     * 文档
     */
    DOCUMENT("/**", "*/");

    /**
     * 起始符号
     */
    private final String startToken;

    /**
     * 结束符号
     */
    private final String endToken;

    /**
     * values() returns a new array on each call, so a caller can change the result without
     * affecting the enum.
     */
    public static CommentType[] copyValues() {
        return CommentType.values();
    }

    /**
     * valueOf needs the exact constant name, such as "DOCUMENT"; an unknown name throws
     * IllegalArgumentException and a null one throws NullPointerException.
     */
    public static CommentType fromName(String name) {
        return CommentType.valueOf(name);
    }

    CommentType(String startToken, String endToken) {
        this.startToken = startToken;
        this.endToken = endToken;
    }

    public String getStartToken() {
        return startToken;
    }

    public String getEndToken() {
        return endToken;
    }
}
