/*
 * Stores when the find model last changed and reports whether that was within the
 * remote-configured search delay.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.find.FindModelListener;
import com.lordefen.smartinputintellij.config.RemoteConfigState;

/**
 * 记录搜索条件最近一次变化的时间
 */
public class FindModelWatcher implements FindModelListener {
    private static long lastFindChangeTime = 0;

    @Override
    public void findNextModelChanged() {
        lastFindChangeTime = System.currentTimeMillis();
    }

    public static boolean isFindRecent() {
        // While lastFindChangeTime is still 0, the difference is the whole current time, so the
        // result is false for any realistic delay.
        return Math.abs(lastFindChangeTime - System.currentTimeMillis()) < RemoteConfigState.remoteConfigState().config.getProjectSearchChangeDelay();
    }
}
