/*
 * Looks up the plug-in's descriptor by its fixed ID in the IDE's plugin registry. The instance
 * supplier looks it up again on every get, getPluginVersion reads the version from it, and
 * SemanticVersion.current uses the same supplier.
 */
package com.lordefen.smartinputintellij.startup;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;

import java.util.function.Supplier;

/**
 * The plug-in's own descriptor, as the IDE loaded it from plugin.xml.
 */
public class PluginHolder {
    public static final String PLUGIN_ID = "com.lordefen.coding.SmartInputSourceIntelliJ";

    public static final Supplier<IdeaPluginDescriptor> instance =
            () -> PluginManagerCore.getPlugin(PluginId.getId(PLUGIN_ID));

    public static final PluginHolder pluginInfo = new PluginHolder();

    public String getPluginVersion() {
        return instance.get().getVersion();
    }
}
