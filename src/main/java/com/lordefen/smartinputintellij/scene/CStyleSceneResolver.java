/*
 * Picks a configured switch scene for a caret offset in languages with C-style comments.
 * detectScene reads the characters and line text around the offset and walks an ordered list of
 * checks: non-ASCII neighbours, an uppercase key, ASCII neighbours, block comment edges, line
 * comments and enclosing block comments. It returns the first enabled scene that matches, and the
 * code area scene otherwise. isSceneTrigger filters typed snapshots, and detectSceneFromHistory
 * decides from a history of caret snapshots whether to run detectScene and at which offset,
 * returning null when none of its cases applies. Scenes come from the global
 * GeneralSceneConfigState and the per-project CommonSceneConfigState.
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
 * Scene resolver for the languages with C-style line and block comments: Go, JavaScript,
 * TypeScript, Vue and PHP.
 */
public class CStyleSceneResolver implements LanguageSceneResolver {
    @Override
    public SwitchScene detectScene(Project project, Document document, int offset) {
        // These are the characters directly on either side of the caret, and they feed both the
        // non-ASCII check and the ASCII letter pair check below.
        char charBefore = DocumentTextReader.getCharBefore(document, offset);
        char charAfter = DocumentTextReader.getCharAfter(document, offset);
        // Order matters here, because the first enabled check that matches wins, so a non-ASCII
        // neighbour picks this scene even inside a comment.
        if (GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene.isEnable()
                && (CharUtil.isNotAscii(charBefore) || CharUtil.isNotAscii(charAfter))) {
            return GeneralSceneConfigState.generalSceneConfigState().betweenChineseWordsScene;
        }

        // The untrimmed line halves go to the uppercase key match as char arrays, while the
        // trimmed copies serve the comment checks.
        String lineBeforeCaret = DocumentTextReader.getLineTextBeforeOffset(document, offset);
        String contentBefore = lineBeforeCaret.trim();
        String lineAfterCaret = DocumentTextReader.getLineTextAfterOffset(document, offset);
        String contentAfter = lineAfterCaret.trim();
        if (GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene.isEnable()
                && StringHelper.matchesUpperCaseKey(lineBeforeCaret.toCharArray(), lineAfterCaret.toCharArray())) {
            return GeneralSceneConfigState.generalSceneConfigState().betweenCapitalScene;
        }
        // No separate enabled test is needed here, because isEnglishLetterPair already checks that
        // betweenEnglishLetterScene is enabled.
        if (isEnglishLetterPair(charBefore, charAfter)) {
            return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene;
        }
        // A caret just before a block comment opener, or just after a closer, counts as code. This
        // runs before the comment checks so that they cannot claim that position.
        if (contentAfter.trim().startsWith("/**")
                || contentAfter.trim().startsWith("/*")
                || contentBefore.trim().endsWith("*/")) {
            return GeneralSceneConfigState.generalSceneConfigState().codeAreaScene;
        }
        // hasLineComment only looks at the trimmed halves of the current line.
        if (CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene.isEnable() && hasLineComment(contentBefore, contentAfter)) {
            return CommonSceneConfigState.commonSceneConfigState(project).singleAnnotateScene;
        }
        // The lines around the caret are read lazily and shared between the two block comment
        // passes below.
        List<String> beforeStr = null;
        List<String> afterStr = null;
        if (CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene.isEnable()) {
            if (contentBefore.trim().endsWith("/**") || contentAfter.trim().startsWith("*/")) {
                return CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene;
            }
            beforeStr = DocumentTextReader.getPrecedingLines(document, offset);
            afterStr = DocumentTextReader.getFollowingLines(document, offset);
            if (beforeStr.stream().anyMatch(x -> "/**".equals(x)) && afterStr.stream().anyMatch(x -> "*/".equals(x))) {
                return CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene;
            }
        }
        if (CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene.isEnable()) {
            if (contentBefore.trim().endsWith("/*") || contentAfter.trim().startsWith("*/")) {
                return CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene;
            }
            // The lines read by the pass above are reused when present.
            if (beforeStr == null) {
                beforeStr = DocumentTextReader.getPrecedingLines(document, offset);
                afterStr = DocumentTextReader.getFollowingLines(document, offset);
            }
            if (beforeStr.stream().anyMatch(x -> "/*".equals(x)) && afterStr.stream().anyMatch(x -> "*/".equals(x))) {
                return CommonSceneConfigState.commonSceneConfigState(project).multilineAnnotateScene;
            }
        }
        // No check matched, so the caret is treated as being in plain code.
        return GeneralSceneConfigState.generalSceneConfigState().codeAreaScene;
    }



    @Override
    public CommentType detectCommentType(PsiElement element, Document document, int offset, String textBefore, String textAfter) {
        // This resolver does not resolve comment types, so callers always get null.
        return null;
    }
    /**
     * Reports whether the text before the caret holds a "//" outside a quoted span. For before "s
     * = 'a//b'" and after "", the "//" at 6 lies between quotes at 4 and 9, and the retry from 9
     * finds none, so the result is false. For "s = 'a' // c", the "//" at 8 lies after the last
     * quote at 6, so the result is true.
     */
    private boolean hasLineComment(String contentBefore, String contentAfter) {
        String content = contentBefore + contentAfter;
        // Only the text before the caret is searched, so a "//" after the caret never marks the
        // line as a comment.
        int indexOfDoubleSlash = contentBefore.indexOf("//");
        // Trimmed text that starts with "//" is a comment whatever quotes follow.
        if (indexOfDoubleSlash == 0) {
            return true;
        }
        // single quotes take precedence; double quotes are used only when no single quote exists
        int firstQuote = content.indexOf("'");
        int lastQuote = content.lastIndexOf("'");
        if (firstQuote == -1 && lastQuote == -1) {
            firstQuote = content.indexOf("\"");
            lastQuote = content.lastIndexOf("\"");
        }
        // The quote indexes come from the joined string but match contentBefore positions, since
        // it is the prefix. If lastQuote lies past contentBefore, the retry yields -1. With no
        // "//" at all the index is -1, so this test is false.
        if (firstQuote < indexOfDoubleSlash && indexOfDoubleSlash < lastQuote) {
            indexOfDoubleSlash = contentBefore.indexOf("//", lastQuote);
        }
        return indexOfDoubleSlash != -1;
    }

    /**
     * This holds only when the English letter scene is enabled and both neighbours pass
     * CharUtil.isAsciiPrintableOrEmpty.
     */
    private boolean isEnglishLetterPair(char letter1, char letter2) {
        return GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene.isEnable()
                && CharUtil.isAsciiPrintableOrEmpty(letter1)
                && CharUtil.isAsciiPrintableOrEmpty(letter2);
    }
    @Override
    public StringContext getStringContext(PsiElement element, int offset) {
        // No string context is built here; the method returns null.
        return null;
    }

    @Override
    public PropertyContext getPropertyContext(PsiElement element, int offset) {
        // No property context is built here; the method returns null.
        return null;
    }

    @Override
    public CustomSwitchScene getCustomScene(Project project) {
        // These languages have no custom scene, so the method returns null.
        return null;
    }

    @Override
    public boolean isSceneTrigger(CaretSnapshot token) {
        // Deletions, blank tokens and tokens holding the block comment end, a slash, a double
        // quote or a newline trigger scene detection.
        return token.hasRemovedText()
                || StringUtils.isBlank(token.getToken())
                ||(token.getToken().contains(CommentType.MULTILINE.getEndToken()))
                ||token.getToken().contains("/")
                ||token.getToken().contains("\"")
                ||token.getToken().contains("\n");
    }

    @Override
    public SwitchScene detectSceneFromHistory(List<CaretSnapshot> history) {
        // A null or empty history gives null, the same result as a history that matches no case.
        if (history == null || history.isEmpty()) {
            return null;
        }
        CaretSnapshot last = history.get(history.size() - 1);
        // A block comment closer anywhere in the history re-runs detection at the last caret.
        if (history.stream().anyMatch(x -> x.getToken().contains(CommentType.MULTILINE.getEndToken()))) {
            return detectScene(last.getProject(), last.getDocument(), last.getCaretOffset());
        }
        // A last token of a slash, a double slash or blank text may open or leave a comment, so
        // the scene is checked again.
        if (Objects.equals(last.getToken().trim(), "/")
                || Objects.equals(last.getToken().trim(), "//")
                || StringUtils.isBlank(last.getToken())) {
            Editor editor = EditorManager.getEditor(last.getDocument());
            // When no editor is registered for the document, the IdeaVim check is skipped.
            if (editor != null) {
                EditorMode mode = IdeaVimBridge.getVimMode(editor);
                SwitchScene ideaVimScene = GeneralSceneConfigState.generalSceneConfigState().ideaVimNormalStateScene;
                // In IdeaVim normal mode this scene wins when enabled, ahead of every text-based
                // check.
                if (ideaVimScene.isEnable() && EditorMode.NORMAL.equals(mode)) {
                    return ideaVimScene;
                }
            }
            // The live primary caret offset is preferred. The stored caret offset is used only when
            // no editor is registered for the document.
            int offset = Optional.ofNullable(editor)
                    .map(Editor::getCaretModel)
                    .map(CaretModel::getPrimaryCaret)
                    .map(Caret::getOffset).orElse(last.getCaretOffset());
            return detectScene(last.getProject(), last.getDocument(), offset);
        }
        // A deletion in the last snapshot counts only when KeyEventHandler reports a recent
        // backspace.
        if (last.hasRemovedText() && KeyEventHandler.isRecentBackspace()) {
            // Uses the snapshot with the largest caret offset, so the rightmost deletion is
            // judged.
            CaretSnapshot latest = history.stream()
                    .max(Comparator.comparingLong(CaretSnapshot::getCaretOffset))
                    .orElse(last);
            char before = DocumentTextReader.getCharBefore(latest.getDocument(), latest.getCaretOffset());
            char after = DocumentTextReader.getCharAfter(latest.getDocument(), latest.getCaretOffset());
            // A caret left between two double quotes after a backspace gets null instead of a
            // scene.
            if ('"' == before && '"' == after) {
                return null;
            }
            return detectScene(latest.getProject(), latest.getDocument(), latest.getCaretOffset());
        }
        // When every token is a double quote, detection runs at the first snapshot's caret offset
        // rather than the last one.
        if (history.stream().allMatch(x -> Objects.equals(x.getToken(), "\""))) {
            CaretSnapshot first = history.get(0);
            return detectScene(first.getProject(), first.getDocument(), first.getCaretOffset());
        }
        // A last token of exactly "a" also re-runs detection at the last caret.
        if (Objects.equals(last.getToken(), "a")) {
            return detectScene(last.getProject(), last.getDocument(), last.getCaretOffset());
        }
        // Any other history gives null.
        return null;
    }

}
