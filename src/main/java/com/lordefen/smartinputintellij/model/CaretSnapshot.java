/*
 * Records one text change in a document: when it happened, a token, where the change began, where
 * the caret ended up, how much text was inserted and removed, and the document and project it
 * belongs to. The length fields are boxed, so an unset field stays null, and the two has-text
 * checks treat null the same as zero.
 */
package com.lordefen.smartinputintellij.model;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public class CaretSnapshot {
    /**
     * 时间戳
     */
    private Long timestamp;

    /**
     * 标志
     */
    private String token;

    /**
     * 变更的起始偏移量
     */
    private Integer startOffset;

    /**
     * 变更后光标的偏移量
     */
    private Integer caretOffset;

    /**
     * 插入文本的长度
     */
    private Integer insertedLength;

    /**
     * 删除文本的长度
     */
    private Integer removedLength;

    /**
     * 文档
     */
    private Document document;

    /**
     * 项目
     */
    private Project project;

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * The timestamp is a nullable Long, so a snapshot that was never stamped reads null here, not
     * 0.
     */
    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getStartOffset() {
        return startOffset;
    }

    /**
     * startOffset and caretOffset are separate fields, so the start of the change and the final
     * caret position can differ.
     */
    public void setStartOffset(Integer startOffset) {
        this.startOffset = startOffset;
    }

    public Integer getCaretOffset() {
        return caretOffset;
    }

    public void setCaretOffset(Integer caretOffset) {
        this.caretOffset = caretOffset;
    }

    public Integer getInsertedLength() {
        return insertedLength;
    }

    public void setInsertedLength(Integer insertedLength) {
        this.insertedLength = insertedLength;
    }

    public Integer getRemovedLength() {
        return removedLength;
    }

    public void setRemovedLength(Integer removedLength) {
        this.removedLength = removedLength;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * 是否插入了文本
     *
     * @return boolean
     */
    public boolean hasInsertedText() {
        // Null and 0 both count as no insertion; only a positive length returns true.
        return this.insertedLength != null && this.insertedLength > 0;
    }

    /**
     * 是否删除了文本
     *
     * @return boolean
     */
    public boolean hasRemovedText() {
        // Checks the removed length the same way, so one snapshot can report both an insertion and
        // a removal, as a replacement does.
        return this.removedLength != null && this.removedLength > 0;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
