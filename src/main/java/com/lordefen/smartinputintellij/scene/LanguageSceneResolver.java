/*
 * Defines the per-language contract used to pick an input scene at a caret. It covers detection
 * from text, detection from recent caret history, a trigger test, custom scenes, and PSI-derived
 * string, comment and property context. The default createEditContext gathers the line text around
 * the offset and looks up the PSI leaf once, then hands that same element to the three context
 * hooks. findPsiElement returns null for a missing or disposed project, a document without a PSI
 * file, or an index-not-ready state, instead of throwing.
 */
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
import com.lordefen.smartinputintellij.model.StringContext;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.model.PropertyContext;
import com.lordefen.smartinputintellij.util.DocumentTextReader;
import com.lordefen.smartinputintellij.util.LogBuffer;
import com.lordefen.smartinputintellij.util.ThrowableFormatter;

import java.util.List;
import java.util.Optional;

public interface LanguageSceneResolver {
    /**
     * 检测当前场景
     */
    public SwitchScene detectScene(Project project,Document document, int start);

    /**
     * 检测当前注释类型
     */
    public CommentType detectCommentType(PsiElement psiElement, Document document, int start, String textBefore, String textAfter);

    /**
     * 获取字符串上下文
     */
    StringContext getStringContext(PsiElement psiElement, int start);

    /**
     * 获取变量上下文
     */
    PropertyContext getPropertyContext(PsiElement psiElement, int start);

    /**
     * 该变更是否触发场景识别
     */
    boolean isSceneTrigger(CaretSnapshot caret);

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
        // Both the raw and the trimmed line text are stored, and the trimmed pair is what
        // detectCommentType receives.
        String lineBefore = DocumentTextReader.getLineTextBeforeOffset(document, start);
        String lineAfter = DocumentTextReader.getLineTextAfterOffset(document, start);
        EditorContext editorContext = new EditorContext();
        editorContext.setProject(project);
        editorContext.setDocument(document);
        editorContext.setOffset(start);
        editorContext.setLineBefore(lineBefore);
        editorContext.setTextBefore(lineBefore.trim());
        editorContext.setLineAfter(lineAfter);
        editorContext.setTextAfter(lineAfter.trim());
        // psiElement may be null and is passed to each hook as it is, so every implementation must
        // accept a null element.
        PsiElement psiElement = findPsiElement(project, document, start);
        // The three hooks run in the order string, comment, property; each gets the same element
        // and offset, and their results are only stored.
        editorContext.setStringContext(this.getStringContext(psiElement, start));
        editorContext.setCommentType(this.detectCommentType(psiElement, document, start, editorContext.getTextBefore(), editorContext.getTextAfter()));
        editorContext.setPropertyContext(this.getPropertyContext(psiElement, start));
        return editorContext;
    }

    default PsiElement findPsiElement(Project project, Document document, int start) {
        PsiFile psiFile = null;
        try {
            // A missing or disposed project returns null before any PSI lookup is attempted.
            if (project == null || project.isDisposed()) {
                return null;
            }
            psiFile = Optional.of(project).map(PsiDocumentManager::getInstance).map(psiDocumentManager -> psiDocumentManager.getPsiFile(document)).orElse(null);
            if (psiFile == null) {
                return null;
            }
            // Gives the leaf element covering the offset, or null when no element lies there.
            return psiFile.findElementAt(start);
        } catch (IndexNotReadyException ignored) {
        } catch (Throwable e) {
            LogBuffer.addLog("parsePsiContextAtStringCaret exception:" + ThrowableFormatter.stackTraceToString(e));
        }
        return null;
    }
}
