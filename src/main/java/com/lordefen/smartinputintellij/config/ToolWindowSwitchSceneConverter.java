/*
 * Converts a ToolWindowSwitchScene to a fastjson string and back, so a field marked with this
 * converter is stored as one XML option value. toString and fromString only delegate to toJson and
 * parseToolWindowSwitchScene.
 */
package com.lordefen.smartinputintellij.config;

import com.alibaba.fastjson.JSON;
import com.intellij.util.xmlb.Converter;
import com.lordefen.smartinputintellij.model.ToolWindowSwitchScene;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ToolWindowSwitchSceneConverter extends Converter<ToolWindowSwitchScene> {

    @Nullable
    public ToolWindowSwitchScene parseToolWindowSwitchScene(@NotNull String value) {
        return JSON.parseObject(value, ToolWindowSwitchScene.class);
    }


    public @Nullable String toJson(@NotNull ToolWindowSwitchScene value) {
        return JSON.toJSONString(value);
    }

    @Override
    public @Nullable String toString(@NotNull ToolWindowSwitchScene value) {
        return toJson(value);
    }

    @Nullable
    @Override
    public ToolWindowSwitchScene fromString(@NotNull String value) {
        // Parsing is done by fastjson's mapping of JSON keys onto ToolWindowSwitchScene's fields.
        return parseToolWindowSwitchScene(value);
    }
}
