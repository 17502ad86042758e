/*
 * Reacts to the IDE window gaining and losing focus. Both handlers first run updateUsageStats,
 * which rolls the daily language-change count into the cumulative total when the day has changed,
 * stamps the activation time and reloads remote config. On deactivation the OS input language is
 * switched to a configured exit language if one is set. On activation the current editor is
 * refreshed, one-time tips are offered, switch-tip status is refreshed, and the cached Caps Lock
 * state is reconciled with the system. Each handler catches every Throwable and writes it to
 * LogBuffer, so a failure cannot propagate out of the frame event callback.
 */
package com.lordefen.smartinputintellij.listener;

import com.intellij.ide.FrameStateListener;
import com.intellij.openapi.util.SystemInfoRt;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.os.OsLanguageManagerProxy;
import com.lordefen.smartinputintellij.service.NotifyService;
import com.lordefen.smartinputintellij.service.RemoteApiImpl;
import com.lordefen.smartinputintellij.startup.EditorManager;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.TaskExecutors;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

/**
 * <p>
 * 应用激活监听器
 */
public class FrameActivationListener implements FrameStateListener {

    @Override
    public void onFrameDeactivated() {
        try {
            updateUsageStats();
            // A null value means no exit language is configured, and the OS input method is left
            // unchanged.
            LanguageType eventLanguage = BaseConfigState.baseConfigState().getLanguageChangeWhenExit();
            if (eventLanguage != null) {
                OsLanguageManagerProxy.changeLanguage(eventLanguage);
            }
        } catch (Throwable e) {
            LogBuffer.addLog("onFrameDeactivated exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    @Override
    public void onFrameActivated() {
        try {
            updateUsageStats();
            EditorManager.refreshCurrentEditor();
            showFirstUseTip();
            RemoteApiImpl.FirstUseNotifier.showIfNeeded();
            NotifyService.SwitchTipStatus.refresh();
            // Runs last, after the editor refresh, so any tips it refreshes reflect the editor
            // that is now current.
            syncInputMethodState();
        } catch (Throwable e) {
            LogBuffer.addLog("onFrameActivated exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    /**
     * 进入 IDE 时同步状态：查询系统当前状态并与 InputSourceManager 缓存的状态对比，
     * 若不一致且更新成功，则调用 refreshTips(null) 刷新提示。
     */
    private void syncInputMethodState() {
        boolean systemCapsLockOn = OsLanguageManagerProxy.isCapsLockOn();
        Boolean cachedCapsLockState = InputSourceManager.getCapsLockState();
        // The primitive is boxed for the comparison, so a null cached state counts as a mismatch
        // and is overwritten on the next activation.
        if (!Objects.equals(systemCapsLockOn, cachedCapsLockState)) {
            // Tips are refreshed only when the cache update reports success; passing null
            // refreshes them without a specific editor.
            if (InputSourceManager.updateCapsLockState(systemCapsLockOn, System.currentTimeMillis())) {
                InputSourceManager.refreshTips(null);
            }
        }
    }

    private void showFirstUseTip() {
        if (!SystemInfoRt.isWindows) {
            return;
        }
        if (!UserState.userState().windowsOsFirstTip) {
            return;
        }
        // The flag is cleared before scheduling, so a second activation inside the 30 000 ms delay
        // does not queue another balloon.
        UserState.userState().windowsOsFirstTip = false;
        TaskExecutors.scheduleDelayed(() -> NotifyService.showBalloon("第一次使用请打开设置页面选择您正在使用的中文输入法，右键菜单选项>>Smart Input>>插件设置"), 30_000);
    }

    private void updateUsageStats() {
        // On the first activation of a new day, today's count is added to the cumulative total and
        // reset; e.g. cumulative 40 and today 7 become 47 and 0.
        if (!isSameDay(UserState.userState().lastFrameStateActivateTimestamp, System.currentTimeMillis())) {
            UserState.userState().languageChangeCumulativeTimes += UserState.userState().todayLanguageChangeTimes;
            UserState.userState().todayLanguageChangeTimes = 0L;
        }
        UserState.userState().lastFrameStateActivateTimestamp = System.currentTimeMillis();

        RemoteConfigState.reload();
    }

    /**
     * Two timestamps match only if they share a DAY_OF_YEAR and are less than 86 400 000 ms apart;
     * the second check rejects the same calendar day in different years, e.g. the 5th of January
     * one year and the next.
     */
    private boolean isSameDay(Long day1, Long day2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(day1));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(day2));
        boolean sameDay = Objects.equals(cal1.get(Calendar.DAY_OF_YEAR), cal2.get(Calendar.DAY_OF_YEAR));
        // Example: 23:00 and 01:00 the next morning are two hours apart but have different
        // DAY_OF_YEAR values, so the result is false.
        return sameDay && Math.abs(day1 - day2) < 1000 * 3600 * 24;
    }
}
