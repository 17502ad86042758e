/*
 * Inspects every key event: it records backspace time and the last key code, forwards Escape to
 * AutoSwitchManager, and on keys that can change the OS input source submits a check task. The
 * task reads Caps Lock and the current language from the OS and compares them with
 * InputSourceManager's cached state. On a difference, it posts cache, scene and tip updates with
 * invokeLater. The static volatile fields are shared with isRecentBackspace and
 * isSwitchTriggerKey.
 */
package com.lordefen.smartinputintellij.event;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.SystemInfoRt;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.os.MacInputSourceCommand;
import com.lordefen.smartinputintellij.os.OsLanguageManagerProxy;
import com.lordefen.smartinputintellij.startup.AutoSwitchManager;
import com.lordefen.smartinputintellij.startup.InputRemedy;
import com.lordefen.smartinputintellij.startup.InputSourceManager;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.TaskExecutors;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.Objects;
import java.util.Optional;

public class KeyEventHandler implements EventHandler {
    /**
     * Stores the last backspace press time in milliseconds; isRecentBackspace compares against it.
     */
    private volatile static Long lastBackspaceTime = 0L;

    /**
     * Last non-zero key code seen; isSwitchTriggerKey treats a code-0 event after Caps Lock as a
     * trigger.
     */
    private volatile static int lastKeyCode = 0;

    /**
     * Accepts
     *
     * @param event event
     * @return {@code true} if the event is processed by current handler.
     */
    @Override
    public boolean accepts(AWTEvent event) {
        return event instanceof KeyEvent;
    }

    /**
     * Process the event.
     *
     * @param event event
     */
    @Override
    public void process(AWTEvent event) {
        KeyEvent keyEvent = (KeyEvent)event;

        // Backspace and Escape count only on KEY_PRESSED, so the matching release does not stamp
        // the time or notify a second time.
        if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
            if (Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_BACK_SPACE)) {
                lastBackspaceTime = System.currentTimeMillis();
            }

            if (Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_ESCAPE)) {
                AutoSwitchManager.onEscPressed();
            }
        }

        // Mac and Windows use different trigger rules; on any other OS the check is never
        // scheduled.
        if (SystemInfoRt.isMac && isSwitchTriggerKey(keyEvent)) {
            TaskExecutors.submitCallerRuns(createSwitchCheckTask());
        }

        if (SystemInfoRt.isWindows && isModifierKeyEvent(keyEvent)) {
            TaskExecutors.submitCallerRuns(createSwitchCheckTask());
        }

        // Code 0 does not overwrite the field. Example: Caps Lock press sets 20, and every
        // following code-0 event still sees 20 and triggers until a real key arrives.
        if (keyEvent.getKeyCode() != 0) {
            lastKeyCode = keyEvent.getKeyCode();
        }
    }

    private static boolean isSwitchTriggerKey(KeyEvent keyEvent) {
        long inputSourceChangeDelayEffectTime = RemoteConfigState.remoteConfigState().config.getInputSourceChangeDelayEffectTime();
        // Suppresses triggers near the last language change. Example: with a 300 ms delay, a
        // change at 1000 and a key at 1200 give 200 < 300, so there is no trigger; abs also covers
        // keys stamped slightly earlier.
        if (Math.abs(keyEvent.getWhen() - InputSourceManager.getLastLanguageChangeTime()) < inputSourceChangeDelayEffectTime) {
            return false;
        }

        if (Objects.equals(lastKeyCode, KeyEvent.VK_CAPS_LOCK) && Objects.equals(keyEvent.getKeyCode(), 0)) {
            return true;
        }

        if (keyEvent.getID() == KeyEvent.KEY_PRESSED
                && Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_CAPS_LOCK)) {
            return true;
        }

        if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {
            if (Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_CAPS_LOCK)) {
                return true;
            }

            // A released Command key triggers nothing when SYSTEM_INPUT_FLAGS holds more than one
            // code; any other release triggers only if its code is in that set.
            if (Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_META) && MacInputSourceCommand.SYSTEM_INPUT_FLAGS.size() > 1) {
                return false;
            }

            return MacInputSourceCommand.SYSTEM_INPUT_FLAGS.contains(keyEvent.getKeyCode());
        }

        return false;
    }

    private static boolean isModifierKeyEvent(KeyEvent keyEvent) {
        // On Windows, only the release of Ctrl, Alt, Caps Lock or Shift starts a check.
        if (keyEvent.getID() != KeyEvent.KEY_RELEASED) {
            return false;
        }

        return Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_CONTROL)
                || Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_ALT)
                || Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_CAPS_LOCK)
                || Objects.equals(keyEvent.getKeyCode(), KeyEvent.VK_SHIFT);
    }

    public static boolean isRecentBackspace() {
        // True within 200 ms of the last backspace press on either side; the initial 0 makes it
        // false until a backspace is pressed.
        return Math.abs(lastBackspaceTime - System.currentTimeMillis()) < 200;
    }

    public static Runnable createSwitchCheckTask() {
        return () -> {
            try {
                // The sampling moment is passed to updateCapsLockState together with the Caps Lock
                // reading.
                long threadStartTime = System.currentTimeMillis();
                boolean capsLockOn = OsLanguageManagerProxy.isCapsLockOn();
                Boolean isCurrentCapsLockOn = InputSourceManager.getCapsLockState();
                if (!Objects.equals(capsLockOn, isCurrentCapsLockOn)) {
                    ApplicationManager.getApplication().invokeLater(() -> {
                        if (InputSourceManager.updateCapsLockState(capsLockOn, threadStartTime)) {
                            // Tips refresh only when updateCapsLockState reports that it applied
                            // the change.
                            InputSourceManager.refreshTips(null);
                        }
                    });
                }

                LanguageType languageType = OsLanguageManagerProxy.getCurrentLanguage();
                // With no current scene the cached language is null, so any non-null OS language
                // counts as a change.
                LanguageType languageTypeFromCache = Optional.ofNullable(InputSourceManager.getCurrentScene())
                        .map(SwitchScene::getLanguageType).orElse(null);

                // A null OS language skips the switch. Otherwise InputRemedy gets the old and new
                // language, AutoSwitchManager is told of the active change, and a user-initiated
                // scene ("actively switched input method") is applied later on the event dispatch
                // thread.
                if (languageType != null && !Objects.equals(languageType, languageTypeFromCache)) {
                    InputRemedy.handleLanguageSwitch(languageTypeFromCache, languageType);
                    AutoSwitchManager.onActiveChange();
                    ApplicationManager.getApplication().invokeLater(() -> {
                        InputSourceManager.doSwitchScene(new SwitchScene(languageType, "userChangeInputSource",
                                "主动切换输入法", true, ""), false);
                        InputSourceManager.refreshTips(null);
                    });
                }
            } catch (Throwable throwable) {
                // Failures are written to LogBuffer and not rethrown, so one bad read ends only
                // this check.
                LogBuffer.addLog("MyKeyEventListener dispatch exception:" + ThrowableFormatter.stackTraceToString(throwable));
            }
        };
    }
}
