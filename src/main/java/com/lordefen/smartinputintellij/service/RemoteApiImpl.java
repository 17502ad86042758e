/*
 * Implements the remote calls by posting JSON to the service host taken from the remote config.
 * fillRequest stamps each request with the licence UUID, the IDE version and build, OS details and
 * the plugin version. syncAuthorization refreshes the stored licence under a try-lock, so a call
 * made while another thread is inside it returns at once. It arms the licence notice in
 * NotifyService when the new licence is effective and early-to-expire. syncLog turns an
 * unsuccessful reply into an exception, while queryNotification returns the reply as is for the
 * caller to check.
 */
package com.lordefen.smartinputintellij.service;

import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.SystemInfo;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.model.AuthorizationInfo;
import com.lordefen.smartinputintellij.model.BaseRequest;
import com.lordefen.smartinputintellij.model.LogContent;
import com.lordefen.smartinputintellij.model.LogSyncRequest;
import com.lordefen.smartinputintellij.model.NotificationResult;
import com.lordefen.smartinputintellij.model.Result;
import com.lordefen.smartinputintellij.startup.PluginHolder;
import com.lordefen.smartinputintellij.util.HttpJsonClient;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteApiImpl implements RemoteApi {
    /**
     * Static and non-fair, and it guards only syncAuthorization, not the other two calls.
     */
    private static final ReentrantLock syncLock = new ReentrantLock(false);
    public static final RemoteApi INSTANCE = new RemoteApiImpl();
    private final static String AUTHORIZATION_PATH = "/authorization/gain";
    private final static String LOG_SYNC_PATH = "/log/sync";
    private final static String NOTIFICATION_QUERY_PATH = "/notification/query";

    @Override
    public void syncAuthorization() {
        // A call made while another thread holds the lock returns immediately instead of waiting,
        // so concurrent refreshes collapse into one. Because this return sits outside the try,
        // unlock runs only after a successful tryLock.
        if (!syncLock.tryLock()) {
            return;
        }
        try {
            // Skips the request when the stored licence already reports both isEffective and
            // isEarlyToExpire. The finally block still releases the lock.
            if (UserState.userState().licenseInfo.isEffective() && UserState.userState().licenseInfo.isEarlyToExpire()) {
                return;
            }

            String url = RemoteConfigState.remoteConfigState().config.getServiceHostName() + AUTHORIZATION_PATH;
            BaseRequest request = new BaseRequest();
            fillRequest(request);
            AuthorizationInfo authorizationInfo = HttpJsonClient.postJson(url, request, AuthorizationInfo.class);
            // On an unsuccessful reply the server message is logged and the stored licence is left
            // as it was.
            if (!authorizationInfo.getSuccess()) {
                LogBuffer.addLog("syncAuthorizationExceptionFailed:" + authorizationInfo.getMessage());
                return;
            }
            UserState.userState().licenseInfo.setLicense(authorizationInfo.getLicense());
            UserState.userState().licenseInfo.setExpireTimestamp(authorizationInfo.getExpireTimestamp());

            // Re-checks the same two conditions against the newly stored licence. When both hold,
            // it arms the flag that NotifyService's scheduler polls.
            if (UserState.userState().licenseInfo.isEffective() && UserState.userState().licenseInfo.isEarlyToExpire()) {
                NotifyService.licenseThrottle.arm();
            }
        } catch (Throwable e) {
            LogBuffer.addLog("syncAuthorizationException:" + ThrowableFormatter.stackTraceToString(e));
        } finally {
            syncLock.unlock();
        }
    }

    @Override
    public void syncLog(String logLevel, List<LogContent> logs) {
        String url = RemoteConfigState.remoteConfigState().config.getServiceHostName() + LOG_SYNC_PATH;
        LogSyncRequest logSyncRequest = new LogSyncRequest();
        logSyncRequest.setLogLevel(logLevel);
        logSyncRequest.setContent(logs);
        fillRequest(logSyncRequest);

        // Unlike queryNotification, an unsuccessful reply here becomes a RuntimeException carrying
        // the server message. Nothing here catches it, so the caller must.
        Result result = HttpJsonClient.postJson(url, logSyncRequest, Result.class);
        if (!result.getSuccess()) {
            throw new RuntimeException(result.getMessage());
        }
    }

    @Override
    public NotificationResult queryNotification() {
        String url = RemoteConfigState.remoteConfigState().config.getServiceHostName() + NOTIFICATION_QUERY_PATH;
        BaseRequest request = new BaseRequest();
        fillRequest(request);
        return HttpJsonClient.postJson(url, request, NotificationResult.class);
    }

    /**
     * Shared by all three calls. The user name sent is the OS login name from the user.name system
     * property.
     */
    private static void fillRequest(BaseRequest baseRequest) {
        baseRequest.setUuid(UserState.userState().licenseInfo.getUuid());
        baseRequest.setUserName(System.getProperty("user.name"));
        baseRequest.setFullVersion(ApplicationInfoImpl.getInstance().getFullVersion());
        baseRequest.setBuildNumber(ApplicationInfoImpl.getInstance().getBuild().asString());
        baseRequest.setOsName(SystemInfo.OS_NAME);
        baseRequest.setOsArch(SystemInfo.OS_ARCH);
        baseRequest.setOsVersion(SystemInfo.OS_VERSION);
        baseRequest.setPluginVersion(PluginHolder.pluginInfo.getPluginVersion());
    }

    /**
     * Lets the scheduler ask the service for its notice on its next tick.
     */
    public static class FirstUseNotifier {
        /**
         * Does no network work itself. The query runs later on the NotifyService scheduler thread.
         */
        public static void showIfNeeded() {
            NotifyService.notifyThrottle.arm();
        }
    }
}
