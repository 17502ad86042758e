/*
 * Chooses an input-language scene from the plain text around a caret, for documents whose file
 * type has no language-specific resolver. It reads the current line before and after the offset
 * and tests four cases in order: a non-ASCII neighbour, an uppercase-key pattern, a blank line
 * whose file extension the configured new-line scene covers, and printable-ASCII neighbours. Every
 * PSI-based and history-based hook returns null or false, so callers get no string, comment,
 * property, history or custom scene data from it.
 */
package com.lordefen.smartinputintellij.scene;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.constant.CommentType;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.CaretSnapshot;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.StringContext;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.PropertyContext;
import com.lordefen.smartinputintellij.util.CharUtil;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.StringHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 默认Scene处理器，功能较少
 */
public class DefaultSceneResolver implements LanguageSceneResolver {

    @Override
    public SwitchScene detectScene(Project project, Document document, int offset) {
        String lineBefore = DocumentTextReader.getLineTextBeforeOffset(document, offset);
        String textBefore = lineBefore.trim();
        String lineAfter = DocumentTextReader.getLineTextAfterOffset(document, offset);
        String textAfter = lineAfter.trim();
        // prevChar is the last non-blank character before the caret on the line, and 0 when that
        // side is blank. For example, with the line "abc  |  def", textBefore is "abc" and
        // prevChar is 'c', while nextChar is 'd'.
        char prevChar = StringUtils.isBlank(textBefore) ? 0 : textBefore.charAt(textBefore.length() - 1);
        char nextChar = StringUtils.isBlank(textAfter) ? 0 : textAfter.charAt(0);
        // This test runs first, so a non-ASCII neighbour on either side wins over the uppercase
        // and English tests below.
        if (CharUtil.isNotAscii(prevChar) || CharUtil.isNotAscii(nextChar)) {
            return new SwitchScene(LanguageType.CHINESE, "betweenChineseWords", "中文文字之间", true, "光标处于中文文字之间切换为中文");
        }
        // The untrimmed lines are passed here, so surrounding whitespace takes part in the
        // uppercase match, unlike the trimmed character checks above.
        if (StringHelper.matchesUpperCaseKey(lineBefore.toCharArray(), lineAfter.toCharArray())) {
            return new SwitchScene(LanguageType.ENGLISH, true, "betweenUpperLetter", "大写字母之间", true, "光标处于大写字母之间切换为大写");
        }
        // This is reached only when the line holds nothing but whitespace on both sides of the
        // caret, so prevChar and nextChar are both 0.
        if (StringUtils.isBlank(textBefore + textAfter)) {
            final GeneralSceneConfigState instance = GeneralSceneConfigState.generalSceneConfigState();
            // The configured scene itself is asked whether it covers the document's extension, and
            // if it does it is returned as the scene. Otherwise control falls through to the
            // English test.
            if (instance.newLineChineseFileScene.contains(DocumentTextReader.getFileExtension(document))) {
                return instance.newLineChineseFileScene;
            }
        }
        if (CharUtil.isAsciiPrintableOrEmpty(prevChar) && CharUtil.isAsciiPrintableOrEmpty(nextChar)) {
            return new SwitchScene(LanguageType.ENGLISH, "betweenEnglishLetter", "英文字母之间", true, "光标处于英文字母之间切换为英文");
        }
        // Returns null when none of the tests match, leaving the choice to the caller.
        return null;
    }

    @Override
    public CommentType detectCommentType(PsiElement psiElement, Document document, int offset, String textBefore, String textAfter) {
        return null;
    }

    @Override
    public StringContext getStringContext(PsiElement element, int offset) {
        return null;
    }

    @Override
    public PropertyContext getPropertyContext(PsiElement element, int offset) {
        return null;
    }


    @Override
    public boolean isSceneTrigger(CaretSnapshot caret) {
        return false;
    }

    @Override
    public SwitchScene detectSceneFromHistory(List<CaretSnapshot> history) {
        return null;
    }

    @Override
    public CustomSwitchScene getCustomScene(Project project) {
        return null;
    }
}
