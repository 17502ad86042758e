/*
 * Reads text around an offset in an IntelliJ document, always within the bounds of the offset's
 * line, and identifies the file behind a document. Each offset-based method first returns an empty
 * or placeholder result when the offset lies past the end of the text, then maps the offset to its
 * line. The file helpers look the document up through FileDocumentManager, and isInCommitMessage
 * combines the file name with the editor's Swing parent chain.
 */
package com.lordefen.smartinputintellij.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.lordefen.smartinputintellij.constant.FileType;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class DocumentTextReader {

    public static List<String> getPrecedingLines(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return Collections.emptyList();
        }
        int line = document.getLineNumber(offset);
        int beforeLines = 5;
        int startLine = Math.max(0, line - beforeLines);
        List<String> precedingLines = new ArrayList<>();
        for (int i = line; i >= startLine; i--) {
            String code = Optional.of(TextRange.create(document.getLineStartOffset(i), document.getLineEndOffset(i)))
                                  .map(document::getText)
                                  .map(String::trim)
                                  .orElse("");
            precedingLines.add(code);
        }
        return precedingLines;
    }

    public static List<String> getFollowingLines(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return Collections.emptyList();
        }
        int line = document.getLineNumber(offset);
        int afterLine = 5;
        int endLine = Math.min(document.getLineCount() - 1, line + afterLine);
        List<String> followingLines = new ArrayList<>();
        for (int i = line; i <= endLine; i++) {
            String code = Optional.of(TextRange.create(document.getLineStartOffset(i), document.getLineEndOffset(i)))
                                  .map(document::getText)
                                  .map(String::trim)
                                  .orElse("");
            followingLines.add(code);
        }
        return followingLines;
    }

    public static String getNextLine(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return "";
        }
        int line = document.getLineNumber(offset);
        // On the last line there is no next line, so the clamp returns that same line's text.
        int nextLine = Math.min(document.getLineCount() - 1, line + 1);
        return Optional.of(TextRange.create(document.getLineStartOffset(nextLine), document.getLineEndOffset(nextLine)))
                       .map(document::getText)
                       .map(String::trim)
                       .orElse("");
    }

    public static String getLineTextBeforeOffset(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return "";
        }
        // Text from the start of the offset's line up to the offset, untrimmed; it is empty when
        // the offset sits at the line start.
        return document.getText(TextRange.create(document.getLineStartOffset(document.getLineNumber(offset)), offset));
    }

    public static String getLineTextAfterOffset(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return "";
        }
        return document.getText(TextRange.create(offset, document.getLineEndOffset(document.getLineNumber(offset))));
    }

    public static char getCharBefore(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return ' ';
        }
        // The range is clamped to the current line, so at a line start or at offset 0 it is empty
        // and the method returns the char 0, while an offset past the end returns a space instead.
        String code = document.getText(
                TextRange.create(Math.max(document.getLineStartOffset(document.getLineNumber(offset)), Math.max(offset - 1, 0)), offset)
        );
        if (code.length() == 0) {
            return 0;
        }
        return code.charAt(0);
    }

    public static char getCharAfter(Document document, int offset) {
        if (offset > document.getTextLength()) {
            return ' ';
        }
        // Likewise clamped to the line end, so at the end of a line the result is the char 0.
        String code = document.getText(
                TextRange.create(offset, Math.min(document.getLineEndOffset(document.getLineNumber(offset)), offset + 1))
        );
        if (code.length() == 0) {
            return 0;
        }
        return code.charAt(0);
    }

    public static FileType getFileType(Document editorDocument) {
        VirtualFile file = FileDocumentManager.getInstance().getFile(editorDocument);
        if (file == null) {
            return null;
        }
        // A document with no backing file gives null; otherwise the mapping of the extension is
        // left to FileType.fromExtension.
        return FileType.fromExtension(file.getExtension());
    }

    public static String getFileExtension(Document editorDocument) {
        VirtualFile file = FileDocumentManager.getInstance().getFile(editorDocument);
        if (file == null) {
            return null;
        }
        return file.getExtension();
    }

    /**
     * True only when the backing file is named exactly Dummy.txt; a document without a file gives
     * false.
     */
    public static boolean isDummyDocument(Document editorDocument) {
        String fileName = Optional.ofNullable(FileDocumentManager.getInstance().getFile(editorDocument))
                                  .map(VirtualFile::getName)
                                  .orElse(null);
        return "Dummy.txt".equals(fileName);
    }

    public static boolean isInCommitMessage(Editor editor) {
        if (editor == null) {
            return false;
        }
        if (!isDummyDocument(editor.getDocument())) {
            return false;
        }
        Container component = editor.getContentComponent();
        // Climbs the Swing parents of the editor component and matches on class name text rather
        // than on a type, so any ancestor whose class name contains CommitMessage counts.
        while ((component = component.getParent()) != null) {
            if (component.getClass().getName().contains("CommitMessage")) {
                return true;
            }
        }
        return false;
    }
}
