/*
 * Pairs each language with a name, a mac switch flag string and a windows switch flag integer;
 * convertByName turns a name back into a constant.
 */
package com.lordefen.smartinputintellij.constant;

import java.util.Objects;

/**
 * 语言类型枚举
 */
public enum LanguageType {
    /**
     * 中文
     */
    CHINESE("中文", "pinyin", 1),
    /**
     * 英文
     */
    ENGLISH("英文", "abc", 0);

    /**
     * 语言类型名称
     */
    private final String name;

    /**
     * mac 中输入法切换指令
     */
    private final String macFlag;

    /**
     * windows 中输入法切换指令
     */
    private final int windowsFlag;

    /**
     * windowsFlag is taken as an Integer and unboxed into the int field, so a null argument would
     * throw NullPointerException while the constant is being built.
     */
    LanguageType(String name, String macFlag, Integer windowsFlag) {
        this.name = name;
        this.macFlag = macFlag;
        this.windowsFlag = windowsFlag;
    }

    public String getName() {
        return name;
    }

    public String getMacFlag() {
        return macFlag;
    }

    public int getWindowsFlag() {
        return windowsFlag;
    }

    /**
     * 将名称转化为枚举
     *
     * @param name 名称
     * @return LanguageType
     */
    public static LanguageType convertByName(String name) {
        // Unlike the description converters in the other enums, which fall back to a default, this
        // returns null for an unknown or null name, so callers must check for null.
        if (Objects.equals(name, CHINESE.getName())) {
            return CHINESE;
        } else if (Objects.equals(name, ENGLISH.getName())) {
            return ENGLISH;
        } else {
            return null;
        }
    }
}
