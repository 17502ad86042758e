/*
 * Keeps one application-wide RemoteConfig persisted in RemoteConfigState.xml and lets callers
 * refresh it from a remote JSON file. reload schedules a background task that fetches and parses
 * the JSON. If the result is non-null, the task stores it in the registered service instance,
 * which the platform later saves through getState. A failed fetch is written to LogBuffer and
 * leaves the previous config in place.
 */
package com.lordefen.smartinputintellij.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.lordefen.smartinputintellij.model.RemoteConfig;
import com.lordefen.smartinputintellij.util.HttpJsonClient;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.TaskExecutors;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "SmartInputRemoteConfigState", storages = {@Storage("RemoteConfigState.xml")})
public class RemoteConfigState implements PersistentStateComponent<RemoteConfigState> {

    // Stored as one JSON option through RemoteConfigConverter; it starts as a default object until
    // loadState or reload replaces it.
    @OptionTag(converter = RemoteConfigConverter.class)
    public RemoteConfig config = new RemoteConfig();


    public static RemoteConfigState remoteConfigState() {
        // Fetched from the application, so every project reads the same instance.
        return ApplicationManager.getApplication().getService(RemoteConfigState.class);
    }

    @Nullable
    @Override
    public RemoteConfigState getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull RemoteConfigState state) {
        XmlSerializerUtil.copyBean(state, this);
    }

    // A non-fair lock shared by all reload callers; it is held only while the task is submitted,
    // not while the fetch runs.
    private static final ReentrantLock LOCK = new ReentrantLock(false);

    private static final String CONFIG_URL = "https://config-bucket.example/intellijconfig.json";

    public static void reload() {
        // skip if another caller is already scheduling a reload
        boolean tryLock = LOCK.tryLock();
        if (!tryLock) {
            return;
        }
        try {
            TaskExecutors.submitDiscardOldest(() -> {
                try {
                    RemoteConfig remoteConfig = HttpJsonClient.fetchJson(CONFIG_URL, RemoteConfig.class);
                    if (remoteConfig != null) {
                        // reload is static, so the result is written to the service instance; a
                        // null result keeps the old config.
                        remoteConfigState().config = remoteConfig;
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps any failure inside the task and records its stack
                    // trace instead.
                    LogBuffer.addLog("getOssConfig:" + ThrowableFormatter.stackTraceToString(e));
                }
            });
        } finally {
            // Released in finally, so an exception from submit cannot leave the lock held and
            // block later reloads.
            LOCK.unlock();
        }
    }
}
