/*
 * Routes every input-source and caps-lock operation to the macOS helper or the Windows native
 * library, chosen by the running OS, and returns null or false on any other OS. initialize must
 * come first: it prepares the platform backend and stores its machine uuid before syncing
 * authorization. Each later operation reads the license from UserState; an expired license stops
 * it, and for input, switching and language queries also arms the notification throttle.
 */
package com.lordefen.smartinputintellij.os;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfoRt;
import com.lordefen.smartinputintellij.service.NotifyService;
import com.lordefen.smartinputintellij.service.RemoteApiImpl;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

public class OsLanguageManagerProxy {
    
    private static final Logger LOG = Logger.getInstance(OsLanguageManagerProxy.class);
    
    /**
     * Text both backends return for caps lock on and accept when setting it; OFF_VALUE is the off
     * counterpart.
     */
    private static final String ON_VALUE = "1";
    
    private static final String OFF_VALUE = "0";
    
    public static void initialize(Class<?> clazz) {
        // Loading comes before syncAuthorization, so the uuid has already been stored in UserState
        // when it runs.
        loadInputMethodLibrary(clazz);
        RemoteApiImpl.INSTANCE.syncAuthorization();
    }
    
    private static void loadInputMethodLibrary(Class<?> clazz) {
        if (SystemInfoRt.isMac) {
            // The helper must be copied and made executable before the list and uuid commands,
            // which run it.
            MacInputSourceCommand.INSTANCE.createMismCommand(clazz);
            MacInputSourceCommand.INSTANCE.loadInputSources();
            UserState.userState().licenseInfo.setUuid(MacInputSourceCommand.INSTANCE.getUuid());
        }
        if (SystemInfoRt.isWindows) {
            WindowsInputMethodManagerJni.INSTANCE.loadAllDllLibrary(clazz);
            UserState.userState().licenseInfo.setUuid(WindowsInputMethodManagerJni.INSTANCE.getUuid());
        }
    }
    
    public static String swapSecretCode(String license) {
        if (SystemInfoRt.isMac) {
            return MacInputSourceCommand.INSTANCE.runLicenseCommand(license);
        } else if (SystemInfoRt.isWindows) {
            return WindowsInputMethodManagerJni.INSTANCE.swapShortSecretCode(license);
        }
        // Callers get null on an OS other than macOS or Windows.
        return null;
    }
    
    public static void systemInput(String s) {
        if (UserState.userState().licenseInfo.isExpired()) {
            NotifyService.authThrottle.arm();
            return;
        }
        String license = UserState.userState().licenseInfo.getLicense();
        if (SystemInfoRt.isMac) {
            MacInputSourceCommand.INSTANCE.systemInput(s, license);
        }
        if (SystemInfoRt.isWindows) {
            WindowsInputMethodManagerJni.INSTANCE.systemInput(s, license);
        }
    }
    
    public static void changeLanguage(LanguageType languageType) {
        // Exceptions from either backend, such as a failure to start the helper process, are
        // caught here, counted through AutoSwitchManager.recordError and logged, so the caller
        // never sees them.
        try {
            if (UserState.userState().licenseInfo.isExpired()) {
                NotifyService.authThrottle.arm();
                return;
            }
            String license = UserState.userState().licenseInfo.getLicense();
            if (SystemInfoRt.isMac) {
                MacInputSourceCommand.INSTANCE.changeLanguage(languageType, license);
            }
            if (SystemInfoRt.isWindows) {
                WindowsInputMethodManagerJni.INSTANCE.changeLanguage(languageType, license);
            }
        } catch (Throwable e) {
            AutoSwitchManager.recordError();
            LogBuffer.addLog("OsLanguageManagerProxyChangeLanguageException:" + ThrowableFormatter.stackTraceToString(e));
        }
    }
    
    public static LanguageType getCurrentLanguage() {
        if (UserState.userState().licenseInfo.isExpired()) {
            NotifyService.authThrottle.arm();
            // null means either an expired license or an unsupported OS, so callers have to handle
            // it.
            return null;
        }
        String license = UserState.userState().licenseInfo.getLicense();
        if (SystemInfoRt.isMac) {
            return MacInputSourceCommand.INSTANCE.detectLanguageType(license);
        } else if (SystemInfoRt.isWindows) {
            return WindowsInputMethodManagerJni.INSTANCE.getCurrentLanguageFromOs(license);
        }
        return null;
    }
    
    public static boolean isCapsLockOn() {
        // An expired license reads as off without arming the throttle, unlike the methods above;
        // setCapsLockOn behaves the same way.
        if (UserState.userState().licenseInfo.isExpired()) {
            return false;
        }
        String license = UserState.userState().licenseInfo.getLicense();
        if (SystemInfoRt.isMac) {
            // macOS reads the HID LED state rather than the caps-lock state command; only an exact
            // "1" counts as on, so "Time out" or error text reads as off.
            return ON_VALUE.equals(MacInputSourceCommand.INSTANCE.getHidLedState(license));
        } else if (SystemInfoRt.isWindows) {
            return ON_VALUE.equals(WindowsInputMethodManagerJni.INSTANCE.getCapsLockState(license));
        }
        return false;
    }
    
    public static void setCapsLockOn(boolean b) {
        if (UserState.userState().licenseInfo.isExpired()) {
            return;
        }
        String license = UserState.userState().licenseInfo.getLicense();
        String status = b ? ON_VALUE : OFF_VALUE;
        if (SystemInfoRt.isMac) {
            // Before turning caps lock on, a current scene whose language is not English switches
            // the source to English; that select process is launched without waiting, so the 100
            // ms pause separates it from the caps-lock command. Calling MacInputSourceCommand
            // directly skips the catch in changeLanguage above, so a launch failure reaches the
            // caller.
            if (b && InputSourceManager.getCurrentScene() != null) {
                if (!LanguageType.ENGLISH.equals(InputSourceManager.getCurrentScene().getLanguageType())) {
                    MacInputSourceCommand.INSTANCE.changeLanguage(LanguageType.ENGLISH, license);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            MacInputSourceCommand.INSTANCE.setCapsLockState(status, license);
        }
        if (SystemInfoRt.isWindows) {
            WindowsInputMethodManagerJni.INSTANCE.setCapsLockState(status, license);
        }
    }
    
}
