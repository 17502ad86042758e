/*
 * Lists the editor modes; fromName resolves a mode by its exact constant name.
 */
package com.lordefen.smartinputintellij.constant;

/**
 * 编辑器模式枚举
 */
public enum EditorMode {
    /**
     * 普通
     */
    NORMAL,
    /**
     * 插入
     */
    INSERT,
    /**
     * ex命令行
     */
    CMD_LINE,
    /**
     * 关闭
     */
    CLOSE;

    public static EditorMode[] copyValues() {
        return EditorMode.values();
    }

    /**
     * Throws IllegalArgumentException for an unknown name instead of returning a default.
     */
    public static EditorMode fromName(String name) {
        return EditorMode.valueOf(name);
    }
}
