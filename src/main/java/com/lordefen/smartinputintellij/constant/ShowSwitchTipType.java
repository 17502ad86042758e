/*
 * Lists the ways a switch tip can be shown, each tied to a description string. Conversion goes
 * both ways, through the description or through the position in declaration order.
 */
package com.lordefen.smartinputintellij.constant;

import java.util.Arrays;
import java.util.Objects;

/**
 * 切换提醒类型
 */
public enum ShowSwitchTipType {
    /**
     * 提醒场景详情
     */
    SCENES("提醒场景详情"),
    /**
     * 提醒语言变化
     */
    LANGUAGE("提醒语言变化"),
    /**
     * 不提醒
     */
    NON("关闭提醒");

    /**
     * 描述文字
     */
    private String description;

    ShowSwitchTipType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Changing a shared constant's description changes what convert(String) matches and what
     * toDescriptionArray returns for every caller.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 将描述文字转化为枚举
     *
     * @param description 描述文字
     * @return ShowSwitchTipType
     */
    public static ShowSwitchTipType convert(String description) {
        // An exact match is required; a null or unknown description falls back to LANGUAGE, not to
        // the first constant.
        if (Objects.equals(description, ShowSwitchTipType.SCENES.getDescription())) {
            return ShowSwitchTipType.SCENES;
        } else if (Objects.equals(description, ShowSwitchTipType.LANGUAGE.getDescription())) {
            return ShowSwitchTipType.LANGUAGE;
        } else if (Objects.equals(description, ShowSwitchTipType.NON.getDescription())) {
            return ShowSwitchTipType.NON;
        }
        return ShowSwitchTipType.LANGUAGE;
    }

    /**
     * 将数组序号转化为枚举
     *
     * @param index 数组序号
     * @return ShowSwitchTipType
     */
    public static ShowSwitchTipType convert(Integer index) {
        // Positions follow declaration order, so 2 gives NON; an index out of range throws
        // ArrayIndexOutOfBoundsException and a null one throws NullPointerException.
        return ShowSwitchTipType.values()[index];
    }

    /**
     * Keeps declaration order, so an index chosen from this array converts back through
     * convert(Integer).
     */
    public static String[] toDescriptionArray() {
        return Arrays.stream(ShowSwitchTipType.values())
                .map(ShowSwitchTipType::getDescription)
                .toArray(String[]::new);
    }
}
