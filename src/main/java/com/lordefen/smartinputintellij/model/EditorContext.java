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
     * 整个文档的文本
     */
    private String text;

    /**
     * 当前光标前的文本（当前行）
     */
    private String precedingText;

    /**
     * 当前光标附近的文本（当前光标所在单词）
     */
    private String currentWord;

    /**
     * 当前光标后面的文本（当前行）
     */
    private String followingText;

    /**
     * 输入法
     */
    private ItemInfo inputMethod;

    /**
     * 语言文件
     */
    private WordListConfig fileType;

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

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ItemInfo getInputMethod() {
        return inputMethod;
    }

    public void setInputMethod(ItemInfo inputMethod) {
        this.inputMethod = inputMethod;
    }

    public CommentType getCommentType() {
        return commentType;
    }

    public void setCommentType(CommentType commentType) {
        this.commentType = commentType;
    }

    public String getPrecedingText() {
        return precedingText;
    }

    public void setPrecedingText(String precedingText) {
        this.precedingText = precedingText;
    }

    public String getCurrentWord() {
        return currentWord;
    }

    public void setCurrentWord(String currentWord) {
        this.currentWord = currentWord;
    }

    public String getFollowingText() {
        return followingText;
    }

    public void setFollowingText(String followingText) {
        this.followingText = followingText;
    }

    public WordListConfig getFileType() {
        return fileType;
    }

    public void setFileType(WordListConfig fileType) {
        this.fileType = fileType;
    }
}
