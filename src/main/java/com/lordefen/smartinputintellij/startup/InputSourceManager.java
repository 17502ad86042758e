/*
 * Holds the current switch scene and Caps Lock state shared across the plugin. Applies scene
 * changes to the OS input language and Caps Lock, and colors and shapes the caret to match.
 * doSwitchScene updates the state and leaves pending tip data in lastTipScene, capsLockPending and
 * previousLanguage. refreshTips shows and clears that data, so a switch is paired with a refresh,
 * as EditorManager does. Timestamps let callers drop stale Caps Lock readings and cut repeated
 * switches to the same scene.
 */
package com.lordefen.smartinputintellij.startup;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.CaretVisualAttributes;
import com.intellij.openapi.editor.Editor;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.constant.ShowSwitchTipType;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.os.OsLanguageManagerProxy;
import com.lordefen.smartinputintellij.service.HintService;
import com.lordefen.smartinputintellij.service.NotifyService;
import com.lordefen.smartinputintellij.util.ChangeCounter;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.awt.Color;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import static com.lordefen.smartinputintellij.config.BaseConfigState.baseConfigState;
import static com.lordefen.smartinputintellij.config.GeneralSceneConfigState.generalSceneConfigState;
import static com.lordefen.smartinputintellij.config.UserState.userState;

public class InputSourceManager {

    private static final Logger logger = Logger.getInstance(InputSourceManager.class);

    /**
     * All fields are volatile, but they are updated separately, not as one atomic step.
     */
    private static volatile SwitchScene currentScene = null;
    /**
     * Null until a scene or reading first sets the Caps Lock state; null differs from both true
     * and false.
     */
    private static volatile Boolean capsLockState = null;
    /**
     * A Caps Lock change not yet shown as a tip; refreshTips clears it in LANGUAGE tip mode.
     */
    private static volatile Boolean capsLockPending = null;
    /**
     * Holds the language named by the next LANGUAGE tip. On a Caps Lock change it is set to the
     * current scene's language, and on a language change it is overwritten with the new language.
     */
    private static volatile LanguageType previousLanguage = null;
    /**
     * A scene change not yet shown as a SCENES tip; refreshTips clears it once shown.
     */
    private static volatile SwitchScene lastTipScene = null;

    /**
     * 上次切换场景的时间
     */
    private static final AtomicLong lastSceneChangeTime = new AtomicLong(0);
    /**
     * Updated when Caps Lock or the scene language changes, not on every scene switch.
     */
    private static final AtomicLong lastLanguageChangeTime = new AtomicLong(0);

    /**
     * 判断是否为同一场景 && 间隔时间内
     */
    private static boolean isSameSceneWithinInterval(SwitchScene newScene) {
        // The interval comes from remote config. If it were 500 ms, switching to the same scene
        // 200 ms after the last change returns true. Because a skipped switch refreshes the
        // timestamp, rapid repeats keep extending the window.
        return currentScene != null
                && Objects.equals(newScene, currentScene)
                && Math.abs(lastSceneChangeTime.get() - System.currentTimeMillis()) < RemoteConfigState.remoteConfigState().config.getSameLanguageTwiceTimeInterval();
    }

    public static SwitchScene getCurrentScene() {
        return currentScene;
    }

    public static Boolean getCapsLockState() {
        return capsLockState;
    }

    /**
     * Rejects a reading taken before the last scene change. Example: a reading at 1000 after a
     * scene change at 1200 returns false and changes nothing. An accepted reading that differs
     * from the stored state also queues a LANGUAGE tip.
     */
    public static boolean updateCapsLockState(boolean newState, long lastClockTime) {
        if (lastClockTime < lastSceneChangeTime.get()) {
            return false;
        }
        if (!Objects.equals(capsLockState, newState)) {
            capsLockPending = newState;
            previousLanguage = Optional.ofNullable(currentScene)
                    .map(SwitchScene::getLanguageType).orElse(null);
        }
        capsLockState = newState;
        return true;
    }

    /**
     * Always also changes the OS input language.
     */
    public static void switchScene(SwitchScene newScene) {
        doSwitchScene(newScene, true);
    }
    /**
     * 切换输入状态
     */
    public static void doSwitchScene(SwitchScene newScene, boolean needChangeSystemLanguage) {
        // A null scene is ignored without touching any state or timestamp.
        if (newScene == null) {
            return;
        }
        try {
            // A repeat switch only refreshes the timestamp; no OS change, tip or state update
            // happens.
            if (isSameSceneWithinInterval(newScene)) {
                lastSceneChangeTime.set(System.currentTimeMillis());
                return;
            }
            LanguageType newLanguageType = newScene.getLanguageType();
            // A disabled scene makes no OS changes, but it still becomes the current scene and the
            // pending tip scene, so the tip can report that switching is disabled.
            if (newScene.isEnable()) {
                // Caps Lock is set only when it differs from the known state, and always when that
                // state is still null.
                if (!Objects.equals(capsLockState, newScene.getCapsLockState())) {
                    capsLockPending = newScene.getCapsLockState();
                    previousLanguage = Optional.ofNullable(currentScene)
                            .map(SwitchScene::getLanguageType).orElse(null);
                    OsLanguageManagerProxy.setCapsLockOn(newScene.getCapsLockState());
                    capsLockState = newScene.getCapsLockState();
                    lastLanguageChangeTime.set(System.currentTimeMillis());
                }
                // The first scene, with no current scene, is not counted as a language change.
                if (currentScene != null && !Objects.equals(newLanguageType, currentScene.getLanguageType())) {
                    previousLanguage = newLanguageType;
                    lastLanguageChangeTime.set(System.currentTimeMillis());
                    ChangeCounter.recordChange(); // 记录语言切换
                }
                if (needChangeSystemLanguage) {
                    // 需要时同步切换系统输入法
                    OsLanguageManagerProxy.changeLanguage(newLanguageType);
                }

            }
            // 场景变化时记录待提示的场景
            if (!Objects.equals(newScene, currentScene)) {
                // Queued only on a scene change, so repeated calls with the same scene raise no
                // tip.
                lastTipScene = newScene;
            }
            currentScene = newScene;
            lastSceneChangeTime.set(System.currentTimeMillis());
        } catch (Throwable e) {
            LogBuffer.addLog("InputSourceManager exception:" + ThrowableFormatter.stackTraceToString(e));
        }
    }

    /**
     * Leaves the caret unchanged when there is no scene, the scene is disabled or the license is
     * expired. Caps Lock on overrides both language colors. A HEAVY weight marks auto switching as
     * disabled.
     */
    public static void updateCaretStyle(Editor currentEditor) {
        if (currentScene == null || !currentScene.isEnable() || userState().licenseInfo.isExpired()) {
            return;
        }
        // 根据语言与大写状态确定颜色
        Color color;
        if (LanguageType.CHINESE.equals(currentScene.getLanguageType())) {
            color = baseConfigState().getChineseCaretColor();
        } else {
            color = baseConfigState().getEnglishCaretColor();
        }
        if (capsLockState != null && capsLockState) {
            color = baseConfigState().getCapsLockCaretColor();
        }

        CaretVisualAttributes.Weight weight = AutoSwitchManager.isAutoSwitchDisabled() 
            ? CaretVisualAttributes.Weight.HEAVY 
            : CaretVisualAttributes.Weight.NORMAL;

        // 根据 Vim 状态获取光标形状和高度比例
        EditorMode mode = resolveMode(currentEditor);
        CaretVisualAttributes.Shape shape = IdeaVimBridge.getCaretShape(mode);
        float heightRatio = IdeaVimBridge.getCaretHeightRatio(mode);

        // With a null editor the attributes are still computed, but nothing is applied.
        if (currentEditor != null) {
            applyCaretAttributes(currentEditor, color, weight, shape, heightRatio);
        }
    }

    /**
     * 根据编辑器或当前场景确定光标样式对应的Vim模式。
     * 如果有编辑器实例，通过 IdeaVim 桥接获取模式；
     * 否则根据当前场景是否为 IdeaVim Normal 状态场景判断。
     */
    private static EditorMode resolveMode(Editor editor) {
        // Without an editor the mode comes from the current scene, which gives the Normal shape or
        // the default one.
        if (editor != null) {
            return IdeaVimBridge.getVimMode(editor);
        }
        // editor 为 null 时：当前场景为 IdeaVim Normal 状态场景则视为 Normal 模式，否则为 CLOSE（默认光标样式）。
        if (Objects.equals(currentScene, generalSceneConfigState().ideaVimNormalStateScene)) {
            return EditorMode.NORMAL;
        }
        return EditorMode.CLOSE;
    }

    /**
     * 应用插入符视觉属性（颜色 + 粗细 + 形状 + 高度）。
     */
    private static void applyCaretAttributes(Editor editor, Color color, CaretVisualAttributes.Weight weight,
                                             CaretVisualAttributes.Shape shape, float heightRatio) {
        // Skips disposed editors, and styles only the primary caret.
        Optional.ofNullable(editor).filter(e -> !e.isDisposed())
                .map(Editor::getCaretModel).map(CaretModel::getPrimaryCaret)
                .ifPresent(caret -> caret.setVisualAttributes(
                        new CaretVisualAttributes(color, weight, shape, heightRatio)));
    }

    /**
     * Styles the caret of the given editor, or currentEditor if null. An expired license shows the
     * scene tip whatever the tip type. Pending LANGUAGE data is cleared only when the tip type is
     * LANGUAGE, so under other types it stays.
     */
    public static void refreshTips(Editor editor) {
        if (editor != null) {
            updateCaretStyle(editor);
        } else if (EditorManager.currentEditor != null) {
            updateCaretStyle(EditorManager.currentEditor);
        }
        // 显示tips，或者显示悬浮窗，如未过期，则提示当前场景名，如已过期，则提示已过期
        if (lastTipScene != null) {
            if (userState().licenseInfo.isExpired() || ShowSwitchTipType.SCENES.equals(baseConfigState().showSwitchTipType)) {
                String tips = Optional.ofNullable(lastTipScene).map(SwitchScene::getName).orElse(null);
                if (!lastTipScene.isEnable()) {
                    // Appends a note to the scene name when that scene has switching disabled; an
                    // expired license adds a second note.
                    tips = tips + "，已禁止切换";
                }
                if (userState().licenseInfo.isExpired()) {
                    tips = tips + "，已过期，请激活";

                }
                if (editor != null) {
                    HintService.getInstance().showHint(editor, tips);
                } else if (EditorManager.currentEditor != null) {
                    HintService.getInstance().showHint(EditorManager.currentEditor, tips);
                }
                // 显示悬浮提示
                NotifyService.showFloatingHintTip();
                // Cleared only after being shown, so under the LANGUAGE type with a valid license
                // the scene tip stays pending.
                lastTipScene = null;
            }
        }
        if ((capsLockPending != null || previousLanguage != null)
                && !userState().licenseInfo.isExpired()
                && ShowSwitchTipType.LANGUAGE.equals(baseConfigState().showSwitchTipType)) {
            String tips = null;
            if (previousLanguage != null) {
                tips = previousLanguage.getName();
            }
            // Caps Lock on replaces the language name. When Caps Lock turns off, the tip falls
            // back to previousLanguage, which may be null.
            if (capsLockPending != null && capsLockPending) {
                tips = "大写";
            }
            if (editor != null) {
                HintService.getInstance().showHint(editor, tips);
            } else if (EditorManager.currentEditor != null) {
                HintService.getInstance().showHint(EditorManager.currentEditor, tips);
            }
            capsLockPending = null;
            previousLanguage = null;
        }
    }

    /**
     * Read by callers to tell how long ago Caps Lock or the language last changed.
     */
    public static Long getLastLanguageChangeTime() {
        return lastLanguageChangeTime.get();
    }
}
