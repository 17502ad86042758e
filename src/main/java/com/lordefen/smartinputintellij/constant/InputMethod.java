/*
 * Pairs each input method with an identifier string and a display name; fromName resolves a
 * constant by its exact name and throws IllegalArgumentException when nothing matches.
 */
package com.lordefen.smartinputintellij.constant;

/**
 * 输入法枚举
 */
public enum InputMethod {
    /**
     * 搜狗
     */
    SOUGOU_PINYIN("com.sogou.inputmethod.sogou.pinyin", "搜狗拼音"),
    /**
     * 百度
     */
    BAIDU_PINYIN("com.baidu.inputmethod.BaiduIM.pinyin", "百度拼音"),
    /**
     * 拼音
     */
    PINYIN_SIMPLIFIED("com.apple.inputmethod.SCIM.ITABC", "简体拼音"),
    /**
     * abc
     */
    ABC("com.apple.keylayout.ABC", "ABC");

    /**
     * Bundle Id
     */
    private final String bundleId;

    /**
     * 显示名称
     */
    private final String displayName;

    public static InputMethod[] copyValues() {
        return InputMethod.values();
    }

    public static InputMethod fromName(String name) {
        return InputMethod.valueOf(name);
    }

    /**
     * Both fields are final, so unlike the mutable descriptions in some other enums here, these
     * pairs cannot change at runtime.
     */
    InputMethod(String bundleId, String displayName) {
        this.bundleId = bundleId;
        this.displayName = displayName;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
