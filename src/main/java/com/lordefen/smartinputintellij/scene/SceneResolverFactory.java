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
     * Filled once in the static block and only read afterwards, so concurrent reads need no
     * locking.
     */
    private static final Map<FileType, SceneResolver2> languageResolvers = new HashMap<>();
    private static final DefaultSceneResolver defaultResolver;

    static {
        defaultResolver = new DefaultSceneResolver();
        // One DefaultSceneDecider instance is shared by all script-like file types.
        DefaultSceneDecider defaultSceneDecider = new DefaultSceneDecider();
        languageResolvers.put(FileType.JAVA, new SceneResolver());
        languageResolvers.put(FileType.KOTLIN, new KotlinSceneResolver());
        languageResolvers.put(FileType.GO, defaultSceneDecider);
        languageResolvers.put(FileType.JS, defaultSceneDecider);
        languageResolvers.put(FileType.TS, defaultSceneDecider);
        languageResolvers.put(FileType.JSX, defaultSceneDecider);
        languageResolvers.put(FileType.VUE, defaultSceneDecider);
        languageResolvers.put(FileType.PHP, defaultSceneDecider);
        languageResolvers.put(FileType.PYTHON, new PythonSceneResolver());
    }

    public static SceneResolver2 getResolver(Document document) {
        FileType languageType = DocumentTextReader.getLanguageType(document);
        // Unmapped or unknown file types, including a null type, fall back to the shared
        // DefaultSceneResolver.
        return Objects.requireNonNullElse(languageResolvers.get(languageType), defaultResolver);
    }
}
