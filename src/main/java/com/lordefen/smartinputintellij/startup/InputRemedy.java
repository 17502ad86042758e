/*
 * After the input language switches, inspects the token before the caret in the selected editor.
 * The input remedy deletes that token and retypes it through the OS input. Auto generation adds
 * the token to the custom scene rules or removes it from them. Each feature has its own
 * BaseConfigState flag. The work runs on the UI thread through
 * EditorManager.doActionOverCurrentEditor, and the text edit is queued again inside a write
 * command.
 */
package com.lordefen.smartinputintellij.startup;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.psi.PsiElement;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.StringContext;
import com.lordefen.smartinputintellij.os.OsLanguageManagerProxy;
import com.lordefen.smartinputintellij.scene.LanguageSceneResolver;
import com.lordefen.smartinputintellij.scene.SceneResolverFactory;
import com.lordefen.smartinputintellij.util.CharUtil;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class InputRemedy {

    public static void handleLanguageSwitch(LanguageType fromLanguage, LanguageType toLanguage) {
        // Nothing is looked up unless at least one of the two features is on.
        if (!BaseConfigState.baseConfigState().inputRemedy && !BaseConfigState.baseConfigState().autoGenerateCustomScene) {
            return;
        }
        EditorManager.doActionOverCurrentEditor((project, editor) -> {
            if (project == null || editor == null) {
                return;
            }
            // Documents without a scene resolver are left untouched.
            LanguageSceneResolver sceneResolver = SceneResolverFactory.getResolver(editor.getDocument());
            if (sceneResolver == null) {
                return;
            }
            int offset = Optional.of(editor.getCaretModel()).map(CaretModel::getPrimaryCaret)
                    .map(Caret::getOffset).orElse(0);
            PsiElement currentElement = sceneResolver.findPsiElement(project, editor.getDocument(), offset);
            StringContext stringContext = sceneResolver.getStringContext(currentElement, offset);
            // Without a context or text, neither the remedy nor rule generation runs.
            if (stringContext == null || stringContext.getText() == null) {
                return;
            }
            // The delete and the retype are queued again under a write command. They are skipped
            // if the document changed or the caret moved before the command runs.
            long modificationStamp = editor.getDocument().getModificationStamp();
            // The remedy requires the token test; the flag alone is not enough.
            if (BaseConfigState.baseConfigState().inputRemedy && isLowerAsciiToken(stringContext, fromLanguage, toLanguage)) {
                ApplicationManager.getApplication().invokeLater(() -> WriteCommandAction.runWriteCommandAction(project, () -> {
                    if (editor.getDocument().getModificationStamp() != modificationStamp || editor.getCaretModel().getOffset() != offset) {
                        return;
                    }
                    // Removes exactly text.length() characters ending at the caret. For example, a
                    // token "nihao" at offset 20 deletes the range 15 to 20.
                    editor.getDocument().deleteString(offset - stringContext.getText().length(), offset);
                    // The deleted range covers the text with its spaces, but the retyped text has
                    // them removed. For example, "ni hao" deletes 6 characters and types "nihao".
                    OsLanguageManagerProxy.systemInput(stringContext.getText().replaceAll(StringUtils.SPACE, ""));
                }));
            }
            // Runs even when the remedy was queued; the two features are independent.
            if (shouldAutoGenerate(stringContext, fromLanguage, toLanguage)) {
                CustomSwitchScene customSwitchScene = sceneResolver.getCustomScene(project);
                if (customSwitchScene == null) {
                    // Returns from the whole lambda, but a remedy already queued above still runs.
                    return;
                }
                // Chinese adds a missing rule and English removes an existing one; any other
                // target language changes nothing.
                boolean beInRule = customSwitchScene.beInRule(stringContext);
                // 中文语言转换，则添加至规则
                if (LanguageType.CHINESE.equals(toLanguage) && !beInRule) {
                    customSwitchScene.addRule(stringContext);
                }
                // 英文语言转换，则如果在规则内，则删除
                if (LanguageType.ENGLISH.equals(toLanguage) && beInRule) {
                    customSwitchScene.removeRule(stringContext);
                }
            }
        });
    }

    /**
     * Returns true for blank text only when auto generation is on, otherwise defers to the token
     * test.
     */
    private static boolean shouldAutoGenerate(StringContext stringContext, LanguageType fromLanguage, LanguageType toLanguage) {
        if (!BaseConfigState.baseConfigState().autoGenerateCustomScene) {
            return false;
        }
        if (StringUtils.isBlank(stringContext.getText())) {
            // A blank text always qualifies, without reaching the token checks.
            return true;
        }
        return isLowerAsciiToken(stringContext, fromLanguage, toLanguage);
    }

    /**
     * fromLanguage and toLanguage do not affect the result. Only space characters are removed, not
     * tabs. Example: "ni hao" becomes "nihao", 5 lowercase letters, so true. "Hello" fails on the
     * capital, and an 11-letter token fails on length.
     */
    private static boolean isLowerAsciiToken(StringContext stringContext, LanguageType fromLanguage, LanguageType toLanguage) {
        String token = stringContext.getText().replaceAll(StringUtils.SPACE, "");
        if (token.length() == 0 || token.length() > 10) {
            return false;
        }
        return token.chars().allMatch(i -> CharUtil.isAsciiAlphaLower((char) i));
    }
}
