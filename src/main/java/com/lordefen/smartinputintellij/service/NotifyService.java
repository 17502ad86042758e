/*
 * Raises IDE balloon notifications for the plugin, both on demand and from a background scheduler
 * that polls a set of shared throttle flags. Other code arms a flag, for example the licence check
 * and FirstUseNotifier in RemoteApiImpl, or SwitchTipStatus here. A later tick then shows the
 * matching balloon and resets the flag. The notice flag also fetches its text from the remote
 * service. Balloons are posted to the UI thread with invokeLater and handed to
 * EditorManager.doActionOverCurrentEditor, whose callback supplies the project they appear in.
 * showFloatingHintTip uses persisted user counters to show a tip at most once per block of 200
 * switches.
 */
package com.lordefen.smartinputintellij.service;

import com.intellij.ide.BrowserUtil;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.model.ExpiringFlag;
import com.lordefen.smartinputintellij.model.NotificationResult;
import com.lordefen.smartinputintellij.startup.EditorManager;
import com.lordefen.smartinputintellij.util.ServerUrlBuilder;
import com.lordefen.smartinputintellij.util.StringHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class NotifyService {
    private static final String balloonGroupId = "balloonNotification";
    private static final String stickyGroupId = "stickyBalloonNotification";
    /**
     * These throttle flags are public and shared with other classes. Callers arm them, and
     * showScheduledNotices shows the matching balloon once a flag reports expired, then resets it.
     * The licence flag is built with 43200 (12*60*60) and the other three with 180.
     */
    public static ExpiringFlag authThrottle = new ExpiringFlag(180);
    public static ExpiringFlag licenseThrottle = new ExpiringFlag(12 * 60 * 60);
    public static ExpiringFlag guideThrottle = new ExpiringFlag(180);
    public static ExpiringFlag notifyThrottle = new ExpiringFlag(180);


    static {
        // Runs in the static initializer, so the scheduler starts the first time NotifyService is
        // loaded. Its single thread runs ticks one after another, never in parallel.
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

        // The first tick comes after 15000 ms, then one every 3000 ms. If a tick throws,
        // ScheduledExecutorService suppresses all later ticks.
        executor.scheduleAtFixedRate(NotifyService::showScheduledNotices, 15000, 3 * 1000,
                TimeUnit.MILLISECONDS);
    }

    private static void showScheduledNotices() {
        // Each block below queues its balloon and then resets its flag, so the same notice is not
        // repeated on the next 3-second tick. The balloon itself appears later on the UI thread.
        if (NotifyService.licenseThrottle.isExpired()) {
            NotifyService.showActionBalloon("感谢您的支持，我们将持续优化，竭诚为您服务，您有任何问题可以通过微信公众号“示例助手”联系我们！",
                    NotificationType.INFORMATION, stickyGroupId,
                    new NotificationAction("示例助手") {
                        @Override
                        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
                            BrowserUtil.browse(RemoteConfigState.remoteConfigState().config.getOfficialWebsiteUrl());
                        }
                    });

            NotifyService.licenseThrottle.reset();
        }

        if (NotifyService.authThrottle.isExpired()) {
            // The warning text comes from the remote config, and its action opens the purchase URL
            // built by ServerUrlBuilder.
            NotifyService.showActionBalloon(RemoteConfigState.remoteConfigState().config.getGuidePurchaseAfterExpired(),
                    NotificationType.WARNING, stickyGroupId,
                    new NotificationAction("去激活") {
                        @Override
                        public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
                            BrowserUtil.browse(ServerUrlBuilder.buildPurchaseUrl());
                        }
                    });
            NotifyService.authThrottle.reset();
        }

        if (guideThrottle.isExpired()) {
            showBalloon("非常抱歉，检测到您可能无法自动切换输入法，您可以通过微信公众号“示例助手”寻求帮助。");
            guideThrottle.reset();
        }

        if (notifyThrottle.isExpired()) {
            // This request blocks the scheduler thread, not the UI thread, while it runs.
            NotificationResult result = RemoteApiImpl.INSTANCE.queryNotification();
            // A failed or empty reply returns before the reset. While the flag stays expired, the
            // query therefore repeats on every tick. The return also ends the tick, but nothing
            // follows this block.
            if (!result.getSuccess() || StringUtils.isBlank(result.getContent())) {
                return;
            }

            // With no URL the plain balloon is used. Otherwise a detail action opens the URL, read
            // from the captured result when clicked.
            if (StringHelper.isBlank(result.getUrl())) {
                showBalloon(result.getContent());
            } else {
                showActionBalloon(result.getContent(), NotificationType.INFORMATION, balloonGroupId,
                        new NotificationAction("查看详情") {
                            @Override
                            public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
                                BrowserUtil.browse(result.getUrl());
                            }
                        });
            }

            notifyThrottle.reset();
        }
    }

    /**
     * Deferred with invokeLater so it can be called from the scheduler thread or any other. The
     * group is looked up by its id each time.
     */
    public static void showBalloon(String message) {
        ApplicationManager.getApplication().invokeLater(() -> EditorManager.doActionOverCurrentEditor(
                (project, editor) ->
                        NotificationGroupManager.getInstance().getNotificationGroup(balloonGroupId).createNotification("SmartInput", "", message,
                                NotificationType.INFORMATION).notify(project)));
    }

    public static void showActionBalloon(String message, NotificationType notificationType, String groupId, NotificationAction action) {
        ApplicationManager.getApplication().invokeLater(() -> EditorManager.doActionOverCurrentEditor(
                (project, editor) ->
                        NotificationGroupManager.getInstance().getNotificationGroup(groupId).createNotification("SmartInput", "", message,
                                notificationType).addAction(action).notify(project)));
    }

    public static void showFloatingHintTip() {
        // Sums the cumulative and today's switch counts from the persisted user state. Below 50,
        // nothing is shown.
        long totalCount = UserState.userState().languageChangeCumulativeTimes + UserState.userState().todayLanguageChangeTimes;
        if (totalCount < 50) {
            return;
        }

        // Integer division gives the block of 200 that the total falls in, e.g. 450/200 = 2 and
        // 399/200 = 1. The tip shows only when this block differs from the one last stored.
        long mod = totalCount / 200;

        if (UserState.userState().scenesChangeHitCloseAdvise == mod) {
            return;
        }

        // Stored before the balloon is queued, so later calls in the same block return early even
        // if the balloon never appears.
        UserState.userState().scenesChangeHitCloseAdvise = mod;

        NotifyService.showBalloon(
                "浮动跟随提醒可以关闭哦，打开右键菜单选项，Smart Input >> 插件设置 >> 浮动跟随提醒信息");
    }

    /**
     * Keeps the purchase notice armed while the licence stays expired.
     */
    public static class SwitchTipStatus {
        public static void refresh() {
            if (UserState.userState().licenseInfo.isExpired()) {
                authThrottle.arm();
            }
        }
    }
}
