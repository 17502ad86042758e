/*
 * Converts a RemoteConfig to and from a fastjson string, so RemoteConfigState can persist it as a
 * single XML option value.
 */
package com.lordefen.smartinputintellij.config;

import com.alibaba.fastjson.JSON;
import com.intellij.util.xmlb.Converter;
import com.lordefen.smartinputintellij.model.RemoteConfig;
import com.lordefen.smartinputintellij.util.StringHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteConfigConverter extends Converter<RemoteConfig> {

    @Nullable
    @Override
    public RemoteConfig fromString(@NotNull String value) {
        // Called by the serializer when it reads the stored config option.
        return parseRemoteConfig(value);
    }

    public @Nullable RemoteConfig parseRemoteConfig(@NotNull String string) {
        // nothing stored yet: start with the default config
        if (StringHelper.isBlank(string)) {
            // Returns a new default object instead of parsing, so blank input never reaches
            // fastjson and readers get an object.
            return new RemoteConfig();
        }
        // Non-blank text is mapped by fastjson onto RemoteConfig's fields.
        return JSON.parseObject(string, RemoteConfig.class);
    }

    public @Nullable String toJson(@NotNull RemoteConfig value) {
        return JSON.toJSONString(value);
    }

    @Override
    public @Nullable String toString(@NotNull RemoteConfig value) {
        return toJson(value);
    }
}
