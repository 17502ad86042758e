/*
 * Chooses a scene for Python files from the characters and line text around the caret, returning
 * configured general and project scenes rather than building new ones. detectScene tests, in
 * order, a non-ASCII neighbour, an uppercase-key pattern, printable-ASCII neighbours and a '#'
 * comment on the line. It uses each test only when that scene is enabled and otherwise falls back
 * to the code-area scene. isSceneTrigger filters the edits worth re-checking, and
 * detectSceneFromHistory picks which snapshot and offset to run detectScene on, with an IdeaVim
 * normal-mode shortcut. The PSI-based hooks return null.
 */
package com.lordefen.smartinputintellij.scene;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.lordefen.smartinputintellij.event.KeyEventHandler;
import com.lordefen.smartinputintellij.config.CommonSceneConfigState;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.constant.CommentType;
import com.lordefen.smartinputintellij.constant.EditorMode;
import com.lordefen.smartinputintellij.model.CaretSnapshot;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.StringContext;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.PropertyContext;
import com.lordefen.smartinputintellij.startup.EditorManager;
import com.lordefen.smartinputintellij.util.CharUtil;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.IdeaVimBridge;
import com.lordefen.smartinputintellij.util.StringHelper;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Python Scene处理器
 */
public class PythonSceneResolver implements LanguageSceneResolver {

    @Override
    public SwitchScene detectScene(Project project, Document document, int start) {
        // These are the characters directly next to the offset, whitespace included, unlike the
        // trimmed line ends used by the default resolver.
        char prevChar = DocumentTextReader.getCharBefore(document, start);
        char nextChar = DocumentTextReader.getCharAfter(document, start);
        if (GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene.isEnable() && (CharUtil.isNotAscii(prevChar) || CharUtil.isNotAscii(nextChar))) {
            return GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene;
        }
        String lineBefore = DocumentTextReader.getLineTextBeforeOffset(document, start);
        String textBefore = lineBefore.trim();
        String lineAfter = DocumentTextReader.getLineTextAfterOffset(document, start);
        String textAfter = lineAfter.trim();
        // 判断大写
        if (GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene.isEnable() && StringHelper.matchesUpperCaseKey(lineBefore.toCharArray(), lineAfter.toCharArray())) {
            return GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene;
        }
        // This test runs before the comment test, so the comment scene is reached only when a
        // neighbour fails the printable-ASCII-or-empty check or the English scene is disabled.
        if (isBetweenEnglishLetters(prevChar, nextChar)) {
            return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
        }
        if (CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene.isEnable() && hasCommentMarker(textBefore, textAfter)) {
            return CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene;
        }
        // The fallback means detectScene itself never returns null here.
        return GeneralSceneConfigState.generalSceneConfigState().codeAreaScene;
    }

    private boolean hasCommentMarker(String textBefore, String textAfter) {
        String lineText = textBefore + textAfter;
        // A '#' at index 0 of the trimmed text before the caret marks the line as a comment at
        // once.
        int poundIndex = textBefore.indexOf("#");
        if (poundIndex == 0) {
            return true;
        }
        // Finds the outermost quotes on the joined line, preferring single quotes and using double
        // quotes only when no single quote exists. lineText begins with textBefore, so indices
        // found in lineText also hold in textBefore.
        int singleQuoteStart = lineText.indexOf("'");
        int singleQuoteEnd = lineText.lastIndexOf("'");
        if (singleQuoteStart == -1 && singleQuoteEnd == -1) {
            singleQuoteStart = lineText.indexOf("\"");
            singleQuoteEnd = lineText.lastIndexOf("\"");
        }
        // A '#' strictly between the quotes counts as string content, and the search resumes from
        // the closing quote. For example, with "s = 'a#b' # x" the first '#' at 6 lies between
        // quotes at 4 and 8, and the search from 8 finds the '#' at 10, so the result is true.
        if (singleQuoteStart < poundIndex && poundIndex < singleQuoteEnd) {
            poundIndex = textBefore.indexOf("#", singleQuoteEnd);
        }
        return poundIndex != -1;
    }

    private boolean isBetweenEnglishLetters(char prevChar, char nextChar) {
        return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene.isEnable() && CharUtil.isAsciiPrintableOrEmpty(prevChar) && CharUtil.isAsciiPrintableOrEmpty(nextChar);
    }

    @Override
    public boolean isSceneTrigger(CaretSnapshot caret) {
        // Deletions, blank tokens and tokens holding '#', a double quote or a newline trigger
        // scene detection.
        return caret.hasRemovedText() || StringUtils.isBlank(caret.getToken()) || caret.getToken().contains("#") || caret.getToken().contains("\"") || caret.getToken().contains("\n");
    }

    @Override
    public SwitchScene detectSceneFromHistory(List<CaretSnapshot> history) {
        if (history == null || history.isEmpty()) {
            return null;
        }

        // Only the latest snapshot drives the choice of branch.
        CaretSnapshot caretSnapshot = history.get(history.size() - 1);
        // A lone '#' or a blank token such as a space or newline re-runs detection at the live
        // caret.
        if (Objects.equals(caretSnapshot.getToken().trim(), "#") || StringUtils.isBlank(caretSnapshot.getToken())) {
            // 判断在编辑区
            Editor editor = EditorManager.getEditor(caretSnapshot.getDocument());
            if (editor != null) {
                EditorMode vimMode = IdeaVimBridge.getVimMode(editor);
                // In IdeaVim normal mode the configured normal-state scene is returned before any
                // text is inspected.
                if (GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene.isEnable() && EditorMode.NORMAL.equals(vimMode)) {
                    // vim return normal editor state scene result
                    return GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene;
                }
            }
            // Without an editor, the snapshot's caret offset is used.
            int offset = Optional.ofNullable(editor).map(Editor::getCaretModel).map(CaretModel::getPrimaryCaret).map(Caret::getOffset).orElse(caretSnapshot.getCaretOffset());
            return this.detectScene(caretSnapshot.getProject(), caretSnapshot.getDocument(), offset);
        } else if (caretSnapshot.hasRemovedText() && KeyEventHandler.isRecentBackspace()) {
            // For a recent backspace, the snapshot with the largest caret offset is used.
            CaretSnapshot snapshot = history
                    .stream()
                    .max(Comparator.comparingLong(CaretSnapshot::getCaretOffset))
                    .orElse(caretSnapshot);
            char prevChar = DocumentTextReader.getCharBefore(snapshot.getDocument(), snapshot.getCaretOffset());
            char nextChar = DocumentTextReader.getCharAfter(snapshot.getDocument(), snapshot.getCaretOffset());
            // A caret between two double quotes after a backspace gives null rather than a scene.
            if ('"' == prevChar && '"' == nextChar) {
                return null;
            }
            return this.detectScene(snapshot.getProject(), snapshot.getDocument(), snapshot.getCaretOffset());
        } else if (history.stream().allMatch(item -> Objects.equals(item.getToken(), "\""))) {
            CaretSnapshot snapshot = history.get(0);
            return this.detectScene(snapshot.getProject(), snapshot.getDocument(), snapshot.getCaretOffset());
        } else if (Objects.equals(caretSnapshot.getToken(), "a")) {
            return this.detectScene(caretSnapshot.getProject(), caretSnapshot.getDocument(), caretSnapshot.getCaretOffset());
        }
        return null;
    }

    @Override
    public CommentType detectCommentType(PsiElement psiElement, Document document, int start, String textBefore, String textAfter) {
        return null;
    }

    @Override
    public StringContext getStringContext(PsiElement element, int start) {
        return null;
    }

    @Override
    public PropertyContext getPropertyContext(PsiElement element, int start) {
        return null;
    }

    @Override
    public CustomSwitchScene getCustomScene(Project project) {
        return null;
    }
}
