/*
 * Maps supported file kinds to their extensions; fromExtension finds a constant from a file
 * suffix.
 */
package com.lordefen.smartinputintellij.constant;

import org.apache.commons.lang3.StringUtils;

public enum FileType {
    JAVA("java"),
    KOTLIN("kt"),
    GROOVY("groovy"),
    PYTHON("py"),
    PHP("php"),
    XML("xml"),
    CPP("cpp"),
    C("c"),
    GO("go"),
    HTML("html"),
    JS("js"),
    TS("ts"),
    JSX("jsx"),
    VUE("vue"),
    PROPERTIES("properties"),
    GIT_IGNORE("gitignore"),
    MD("md"),
    CSS("css");

    public static FileType[] copyValues() {
        return FileType.values();
    }

    public static FileType fromName(String name) {
        return FileType.valueOf(name);
    }

    /**
     * 文件后缀
     */
    private final String extension;

    FileType(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * Compares case-insensitively against extensions written without a leading dot, so "JAVA"
     * gives JAVA but ".java" gives null. A null or unmatched extension returns null, and on a
     * match the first constant in declaration order wins.
     */
    public static FileType fromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        for (FileType fileExtension : FileType.copyValues()) {
            if (StringUtils.equalsIgnoreCase(extension, fileExtension.extension)) {
                return fileExtension;
            }
        }
        return null;
    }
}
