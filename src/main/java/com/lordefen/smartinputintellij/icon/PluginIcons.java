package com.lordefen.smartinputintellij.icon;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * 图标管理
 */
public final class PluginIcons {
    /**
     * 插件logo
     */
    @NotNull
    public static final Icon PLUGIN_ICON_16_16 = IconLoader.getIcon("/icons/simple_icon.svg", PluginIcons.class);
}
