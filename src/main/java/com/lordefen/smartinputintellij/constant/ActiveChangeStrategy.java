/*
 * Lists the modes for locking automatic input-method switching, each tied to a fixed description
 * string. The description array, the conversion from an array index and the conversion from a
 * description all work off the declaration order and the current description values.
 */
package com.lordefen.smartinputintellij.constant;

import java.util.Arrays;
import java.util.Objects;

/**
 * 输入法自动切换方案枚举
 */
public enum ActiveChangeStrategy {
    /**
     * 永不停止
     */
    NEVER_STOP("不锁定自动切换输入法"),
    /**
     * 跨行移动时重新开启
     */
    STOP_UNTIL_CODE_AREA("锁定自动切换直到光标跨行移动或者进入编码区域"),
    /**
     * 下次主动切换时重新开启
     */
    STOP_UNTIL_NEXT_ACTIVE_CHANGE("锁定自动切换直到下次主动切换输入法"),
    /**
     * 点击 ESC 按钮时重新开启
     */
    STOP_UNTIL_ESC_CLICK("锁定自动切换直到点击ESC按钮");

    /**
     * 描述文字
     */
    private String description;

    ActiveChangeStrategy(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Enum constants are single shared instances, so changing a description here changes what
     * convert(String) matches and what toDescriptionArray returns for every caller.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 将描述文字转化为枚举
     *
     * @param description 描述文字
     * @return ActiveChangeStrategy
     */
    public static ActiveChangeStrategy convert(String description) {
        // Matching is exact and case-sensitive, and a null description is allowed; a null or
        // unknown description falls back to NEVER_STOP instead of failing.
        if (Objects.equals(description, ActiveChangeStrategy.NEVER_STOP.getDescription())) {
            return ActiveChangeStrategy.NEVER_STOP;
        } else if (Objects.equals(description, ActiveChangeStrategy.STOP_UNTIL_CODE_AREA.getDescription())) {
            return ActiveChangeStrategy.STOP_UNTIL_CODE_AREA;
        } else if (Objects.equals(description, ActiveChangeStrategy.STOP_UNTIL_NEXT_ACTIVE_CHANGE.getDescription())) {
            return ActiveChangeStrategy.STOP_UNTIL_NEXT_ACTIVE_CHANGE;
        } else if (Objects.equals(description, ActiveChangeStrategy.STOP_UNTIL_ESC_CLICK.getDescription())) {
            return ActiveChangeStrategy.STOP_UNTIL_ESC_CLICK;
        }
        return ActiveChangeStrategy.NEVER_STOP;
    }

    /**
     * 将数组序号转化为枚举
     *
     * @param index 数组序号
     * @return ActiveChangeStrategy
     */
    public static ActiveChangeStrategy convert(Integer index) {
        // The index is the position in declaration order, so 1 gives STOP_UNTIL_CODE_AREA; an
        // index out of range throws ArrayIndexOutOfBoundsException and a null one throws
        // NullPointerException on unboxing.
        return ActiveChangeStrategy.values()[index];
    }

    /**
     * Entries follow declaration order, so a position chosen from this array maps back to the same
     * constant through convert(Integer).
     */
    public static String[] toDescriptionArray() {
        return Arrays.stream(ActiveChangeStrategy.values())
                .map(ActiveChangeStrategy::getDescription)
                .toArray(String[]::new);
    }
}
