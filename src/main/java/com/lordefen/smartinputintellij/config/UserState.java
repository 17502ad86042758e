/*
 * Application-level user state persisted in UserInfoState.xml. The license is stored as JSON
 * through LicenseInfoConverter, while the flags, counters and timestamp are plain fields that the
 * serializer writes directly. getState hands this instance to the platform, and loadState copies
 * stored values over the defaults, so primitives start at false or 0 when nothing is stored.
 */
package com.lordefen.smartinputintellij.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.lordefen.smartinputintellij.model.LicenseInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "SmartInputUserInfoState", storages = {@Storage("UserInfoState.xml")})
public class UserState implements PersistentStateComponent<UserState> {

    public boolean windowsOsFirstTip;

    public long scenesChangeHitCloseAdvise;

    @OptionTag(converter = LicenseInfoConverter.class)
    @NotNull
    public LicenseInfo licenseInfo = new LicenseInfo();

    public long languageChangeCumulativeTimes;

    public long todayLanguageChangeTimes;

    public long lastFrameStateActivateTimestamp;

    public static UserState userState() {
        // Fetched from the application, so one instance is shared by all projects.
        return ApplicationManager.getApplication().getService(UserState.class);
    }

    @Nullable
    @Override
    public UserState getState() {
        return this;
    }

    @Override
    public void loadState(@NotNull UserState state) {
        // Copies the stored fields onto this instance, replacing the initial values.
        XmlSerializerUtil.copyBean(state, this);
    }
}
