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
     * 所在的行
     */
    private Integer line;

    /**
     * 所在的列
     */
    private Integer column;

    /**
     * 选择的开始位置
     */
    private Integer selectionStart;

    /**
     * 选择的结束位置
     */
    private Integer selectionEnd;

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

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Integer getLine() {
        return line;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public Integer getColumn() {
        return column;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public Integer getSelectionStart() {
        return selectionStart;
    }

    public void setSelectionStart(Integer selectionStart) {
        this.selectionStart = selectionStart;
    }

    public Integer getSelectionEnd() {
        return selectionEnd;
    }

    public void setSelectionEnd(Integer selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * 是否有选择的开始位置
     *
     * @return boolean
     */
    public boolean hasSelectionStart() {
        return this.selectionStart != null && this.selectionStart > 0;
    }

    /**
     * 是否有选择的结束位置
     *
     * @return boolean
     */
    public boolean hasSelectionEnd() {
        return this.selectionEnd != null && this.selectionEnd > 0;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
