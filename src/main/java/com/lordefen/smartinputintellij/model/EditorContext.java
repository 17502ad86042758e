/*
 * Carries what is known about the caret position for one decision: project, document, offset, the
 * text before and after the caret in both trimmed and raw form, the string literal and property
 * definition around the caret, and the comment type. It holds only fields with getters and setters
 * and does no work itself, so the trimmed and raw text pairs are only as consistent as whoever
 * fills them makes them.
 */
package com.lordefen.smartinputintellij.model;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.lordefen.smartinputintellij.constant.CommentType;

/**
 * 编辑器上下文
 */
public class EditorContext {
    /**
     * 项目
     */
    private Project project;

    /**
     * 文档
     */
    private Document document;

    /**
     * 偏移量
     */
    private int offset;

    /**
     * 当前光标前的文本（当前行，去掉首尾空白）
     */
    private String textBefore;

    /**
     * 当前光标后面的文本（当前行，去掉首尾空白）
     */
    private String textAfter;

    /**
     * 当前光标后面的文本（当前行）
     */
    private String lineAfter;

    /**
     * 当前光标前的文本（当前行）
     */
    private String lineBefore;

    /**
     * 光标所在的字符串字面量
     */
    private StringContext stringContext;

    /**
     * 光标所在的变量定义
     */
    private PropertyContext propertyContext;

    /**
     * 注释类型
     */
    private CommentType commentType;

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * The offset is a primitive int, so an unset context reads 0 instead of null, unlike every
     * other field here.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getTextBefore() {
        return textBefore;
    }

    /**
     * No trimming happens here; the setter stores whatever it is given, so the trimmed form must
     * be produced before the call.
     */
    public void setTextBefore(String textBefore) {
        this.textBefore = textBefore;
    }

    public StringContext getStringContext() {
        return stringContext;
    }

    /**
     * A null stringContext or propertyContext is stored as is, so readers must check for null
     * before using them.
     */
    public void setStringContext(StringContext stringContext) {
        this.stringContext = stringContext;
    }

    public CommentType getCommentType() {
        return commentType;
    }

    public void setCommentType(CommentType commentType) {
        this.commentType = commentType;
    }

    public String getTextAfter() {
        return textAfter;
    }

    public void setTextAfter(String textAfter) {
        this.textAfter = textAfter;
    }

    public String getLineAfter() {
        return lineAfter;
    }

    public void setLineAfter(String lineAfter) {
        this.lineAfter = lineAfter;
    }

    public String getLineBefore() {
        return lineBefore;
    }

    /**
     * lineBefore and lineAfter are kept separate from the trimmed textBefore and textAfter, so
     * code that needs the exact whitespace must read these two.
     */
    public void setLineBefore(String lineBefore) {
        this.lineBefore = lineBefore;
    }

    public PropertyContext getPropertyContext() {
        return propertyContext;
    }

    public void setPropertyContext(PropertyContext propertyContext) {
        this.propertyContext = propertyContext;
    }
}
