/*
 * Lists the plugin's log levels; fromName resolves one by its exact constant name.
 */
package com.lordefen.smartinputintellij.constant;

/**
 * 日志级别枚举
 */
public enum LogLevel {
    /**
     * 信息
     */
    PLUGIN_INFO,
    /**
     * 警告
     */
    PLUGIN_WARN,
    /**
     * 错误
     */
    PLUGIN_ERROR;

    public static LogLevel[] copyValues() {
        return LogLevel.values();
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name.
     */
    public static LogLevel fromName(String name) {
        return LogLevel.valueOf(name);
    }
}
