/*
 * Maps each supported file type to a scene resolver built once when the class loads, and returns
 * the default resolver for any type not in the map. Java, Kotlin and Python each get their own
 * resolver, while the remaining listed types share one C-style resolver.
 */
package com.lordefen.smartinputintellij.scene;

import com.intellij.openapi.editor.Document;
import com.lordefen.smartinputintellij.constant.FileType;
import com.lordefen.smartinputintellij.util.DocumentTextReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Scene处理器工厂
 */
public class SceneResolverFactory {
    /**
     * The map is filled only in the static initializer and is only read after that.
     */
    private static final Map<FileType, LanguageSceneResolver> languageResolvers = new HashMap<>();
    private static final DefaultSceneResolver defaultResolver;

    static {
        defaultResolver = new DefaultSceneResolver();
        // One CStyleSceneResolver instance is shared by all file types with C-style comments.
        CStyleSceneResolver cStyleResolver = new CStyleSceneResolver();
        languageResolvers.put(FileType.JAVA, new JavaSceneResolver());
        languageResolvers.put(FileType.KOTLIN, new KotlinSceneResolver());
        languageResolvers.put(FileType.GO, cStyleResolver);
        languageResolvers.put(FileType.JS, cStyleResolver);
        languageResolvers.put(FileType.TS, cStyleResolver);
        languageResolvers.put(FileType.JSX, cStyleResolver);
        languageResolvers.put(FileType.VUE, cStyleResolver);
        languageResolvers.put(FileType.PHP, cStyleResolver);
        languageResolvers.put(FileType.PYTHON, new PythonSceneResolver());
    }

    public static LanguageSceneResolver getResolver(Document document) {
        FileType fileType = DocumentTextReader.getFileType(document);
        // An unmapped or null file type is absent from the map, so the default resolver is
        // returned.
        return Objects.requireNonNullElse(languageResolvers.get(fileType), defaultResolver);
    }
}
