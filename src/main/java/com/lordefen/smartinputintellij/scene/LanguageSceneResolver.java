package com.lordefen.smartinputintellij.scene;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.lordefen.smartinputintellij.constant.CommentType;
import com.lordefen.smartinputintellij.model.CaretSnapshot;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;
import com.lordefen.smartinputintellij.model.EditorContext;
import com.lordefen.smartinputintellij.model.ItemInfo;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.WordListConfig;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.List;
import java.util.Optional;

/**
 * Per-language scene detection. Implementations may return null from any lookup to mean nothing
 * applies.
 */
public interface LanguageSceneResolver {
    /**
     * 检测当前场景
     */
    public SwitchScene detectScene(Project project,Document document, int start);

    /**
     * 检测当前操作类型
     */
    public CommentType buildAction(PsiElement psiElement, Document document, int start, String text, String precedingText);

    /**
     * 获取字符串上下文
     */
    ItemInfo getStringContext(PsiElement psiElement, int start);

    /**
     * 获取变量上下文
     */
    WordListConfig getPropertyContext(PsiElement psiElement, int start);

    /**
     * 是否忽略当前场景
     */
    boolean shouldSkip(CaretSnapshot caret);

    /**
     * 依据光标位置查询上下文获取对应场景
     */
    SwitchScene detectSceneFromHistory(List<CaretSnapshot> history);

    /**
     * 获取自定义中文切换场景
     */
    CustomSwitchScene getCustomScene(Project project);

    /**
     * 创建编辑上下文
     */
    default EditorContext createEditContext(Project project, Document document, int start) {
        // Same crossed naming as the resolvers: followingText is the text before the offset and
        // currentWord the text after it.
        String followingText = DocumentTextReader.getLineTextBeforeOffset(document, start);
        String currentWord = DocumentTextReader.getLineTextAfterOffset(document, start);
        EditorContext editorContext = new EditorContext();
        editorContext.setProject(project);
        editorContext.setDocument(document);
        editorContext.setOffset(start);
        editorContext.setFollowingText(followingText);
        editorContext.setText(followingText.trim());
        editorContext.setCurrentWord(currentWord);
        editorContext.setPrecedingText(currentWord.trim());
        // The PSI element may be null, so every context method must accept a null element.
        PsiElement psiElement = findPsiElement(project, document, start);
        editorContext.setInputMethod(this.getStringContext(psiElement, start));
        // The comment type receives the trimmed before/after text already stored on the context.
        editorContext.setCommentType(this.buildAction(psiElement, document, start, editorContext.getText(), editorContext.getPrecedingText()));
        editorContext.setFileType(this.getPropertyContext(psiElement, start));
        return editorContext;
    }

    default PsiElement findPsiElement(Project project, Document document, int start) {
        PsiFile psiFile = null;
        try {
            // A disposed project must not be queried through PsiDocumentManager.
            if (project == null || project.isDisposed()) {
                return null;
            }
            psiFile = Optional.of(project).map(PsiDocumentManager::getInstance).map(psiDocumentManager -> psiDocumentManager.getPsiFile(document)).orElse(null);
            if (psiFile == null) {
                return null;
            }
            // findElementAt may return null at the end of the file or in whitespace gaps.
            return psiFile.findElementAt(start);
        } catch (IndexNotReadyException ignored) {
        } catch (Throwable e) {
            LogBuffer.addLog("parsePsiContextAtStringCaret exception:" + ThrowableFormatter.stackTraceToString(e));
        }
        return null;
    }
}
