/*
 * Converts a CustomSwitchScene to a fastjson string and back, so the IntelliJ XML serializer can
 * store that field as a single option value. The overridden toString and fromString only delegate
 * to toJson and parseScene.
 */
package com.lordefen.smartinputintellij.config;

import com.alibaba.fastjson.JSON;
import com.intellij.util.xmlb.Converter;
import com.lordefen.smartinputintellij.model.CustomSwitchScene;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomSwitchSceneConverter extends Converter<CustomSwitchScene> {

    @Nullable
    public CustomSwitchScene parseScene(@NotNull String value) {
        return JSON.parseObject(value, CustomSwitchScene.class);
    }


    public @Nullable String toJson(@NotNull CustomSwitchScene value) {
        return JSON.toJSONString(value);
    }

    @Override
    public @Nullable String toString(@NotNull CustomSwitchScene value) {
        return toJson(value);
    }

    @Nullable
    @Override
    public CustomSwitchScene fromString(@NotNull String value) {
        // The serializer calls this when it reads the stored option; fastjson maps the JSON keys
        // onto CustomSwitchScene's fields.
        return parseScene(value);
    }
}
