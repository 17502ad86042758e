/*
 * Tracks whether automatic input-method switching is paused, using two flags: autoSwitchStopped,
 * which follows the configured activeChangeStrategy, and manuallyStopped, which the user sets and
 * which overrides everything. A manual language change (onActiveChange) sets autoSwitchStopped.
 * Depending on the strategy, it is cleared by the next manual change, by entering the code-area or
 * search-everywhere scene, or by pressing Esc. isAutoSwitchDisabled combines both flags with the
 * strategy. Every state change goes through refreshCaretAppearance, which draws the caret heavy
 * while switching is disabled and may show a balloon explaining the new state.
 */
package com.lordefen.smartinputintellij.startup;

import com.intellij.openapi.editor.CaretVisualAttributes;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.constant.ActiveChangeStrategy;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.service.NotifyService;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;

import java.awt.Color;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 自动切换的状态管理器
 */
public class AutoSwitchManager {

    /**
     * 自动切换状态
     */
    private static final AtomicBoolean autoSwitchStopped = new AtomicBoolean(false);

    /**
     * 手动停止自动切换状态
     */
    private static volatile boolean manuallyStopped = false;

    /**
     * Under STOP_UNTIL_NEXT_ACTIVE_CHANGE, a manual change while stopped resumes switching. Under
     * any strategy, a manual change while running stops it. With other strategies, a change while
     * already stopped does nothing. Under NEVER_STOP the flag is still set, but
     * isAutoSwitchDisabled ignores it.
     */
    public static void onActiveChange() {
        if (Objects.equals(ActiveChangeStrategy.STOP_UNTIL_NEXT_ACTIVE_CHANGE, BaseConfigState.baseConfigState().activeChangeStrategy) && autoSwitchStopped.get()) {
            autoSwitchStopped.set(false);
            refreshCaretAppearance(false);
        } else if (!autoSwitchStopped.get()) {
            autoSwitchStopped.set(true);
            refreshCaretAppearance(false);
        }
    }

    /**
     * The manual argument only selects the balloon wording; the caret weight always comes from
     * isAutoSwitchDisabled.
     */
    private static void refreshCaretAppearance(boolean manual) {
        EditorManager.doActionOverCurrentEditor((project, editor) -> {
            // The current editor may be missing or already disposed, and then nothing is redrawn
            // or announced.
            if (editor == null || editor.isDisposed()) {
                return;
            }
            CaretVisualAttributes.Weight weight = isAutoSwitchDisabled() ?
                    CaretVisualAttributes.Weight.HEAVY :
                    CaretVisualAttributes.Weight.NORMAL;
            // The existing caret colour is kept, and the shape and height ratio come from the
            // IdeaVim mode, so only the weight reflects the pause state.
            Color color = editor.getCaretModel().getPrimaryCaret().getVisualAttributes().getColor();
            EditorMode vimMode = IdeaVimBridge.getVimMode(editor);
            CaretVisualAttributes.Shape shape = IdeaVimBridge.getCaretShape(vimMode);
            float ratio = IdeaVimBridge.getCaretHeightRatio(vimMode);
            CaretVisualAttributes caretVisualAttributes = new CaretVisualAttributes(color, weight, shape, ratio);
            editor.getCaretModel().getPrimaryCaret().setVisualAttributes(caretVisualAttributes);
            if (!isAutoSwitchDisabled()) {
                if (manual) {
                    NotifyService.showBalloon("已经手动开启了自动切换输入法");
                } else if (BaseConfigState.baseConfigState().stopAutoSwitchTip) {
                    NotifyService.showBalloon("自动切换输入法已经解锁");
                }
            } else {
                if (manual) {
                    NotifyService.showBalloon("手动关闭自动切换输入法，如需重新开启需要手动开启");
                } else if (BaseConfigState.baseConfigState().stopAutoSwitchTip && !manuallyStopped) {
                    NotifyService.showBalloon("主动切换输入法后" + BaseConfigState.baseConfigState().activeChangeStrategy.getDescription());
                }
            }
        });
    }

    /**
     * 当前是否触发了停止
     *
     * @return 是否触发了停止
     */
    public static boolean isAutoSwitchDisabled() {
        // 如果手动禁用，直接返回 true
        if (manuallyStopped) {
            return true;
        }

        // 如果 activeChangeStrategy 配置为 null 或 NEVER_STOP，返回 false
        if (BaseConfigState.baseConfigState().activeChangeStrategy == null ||
                Objects.equals(ActiveChangeStrategy.NEVER_STOP, BaseConfigState.baseConfigState().activeChangeStrategy)) {
            return false;
        }

        // 获取自动切换状态
        return autoSwitchStopped.get();
    }

    /**
     * Clears the stop only under STOP_UNTIL_CODE_AREA and only if switching is stopped, so the
     * caret and balloon are not refreshed needlessly.
     */
    public static void onCodeAreaEntered() {
        if (Objects.equals(ActiveChangeStrategy.STOP_UNTIL_CODE_AREA, BaseConfigState.baseConfigState().activeChangeStrategy)) {
            if (autoSwitchStopped.get()) {
                autoSwitchStopped.set(false);
                refreshCaretAppearance(false);
            }
        }
    }

    public static void onSceneChanged(SwitchScene scene) {
        if (scene == null) {
            return;
        }
        if (Objects.equals(ActiveChangeStrategy.STOP_UNTIL_CODE_AREA, BaseConfigState.baseConfigState().activeChangeStrategy)) {
            // Reaching either the code-area scene or the search-everywhere scene counts as
            // returning to code.
            if ((Objects.equals(GeneralSceneConfigState.generalSceneConfigState().codeAreaScene, scene) || Objects.equals(GeneralSceneConfigState.generalSceneConfigState().searchEverywhereScene, scene)) && autoSwitchStopped.get()) {
                autoSwitchStopped.set(false);
                refreshCaretAppearance(false);
            }
        }
    }

    /**
     * 当按下 esc 键的时候会重启自动切换
     */
    public static void onEscPressed() {
        if (Objects.equals(ActiveChangeStrategy.STOP_UNTIL_ESC_CLICK, BaseConfigState.baseConfigState().activeChangeStrategy)) {
            if (autoSwitchStopped.get()) {
                autoSwitchStopped.set(false);
                refreshCaretAppearance(false);
            }
        }
    }

    /**
     * 手动停止自动切换
     */
    public static void stopManually() {
        // The guard makes repeated calls no-ops, so the caret refresh and balloon happen only on
        // the actual transition; resumeManually mirrors this.
        if (manuallyStopped) {
            return;
        }
        manuallyStopped = true;
        refreshCaretAppearance(true);
    }

    /**
     * 手动恢复自动切换
     */
    public static void resumeManually() {
        if (!manuallyStopped) {
            return;
        }
        manuallyStopped = false;
        refreshCaretAppearance(true);
    }

    /**
     * A switch that failed arms the notice that automatic switching may not work.
     */
    public static void recordError() {
        NotifyService.guideThrottle.arm();
    }
}
