/*
 * Converts a SwitchScene to a fastjson string and back, so each built-in scene field in the scene
 * config states is stored as one XML option value.
 */
package com.lordefen.smartinputintellij.config;

import com.alibaba.fastjson.JSON;
import com.intellij.util.xmlb.Converter;
import com.lordefen.smartinputintellij.model.SwitchScene;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwitchSceneConverter extends Converter<SwitchScene> {

    @Nullable
    public SwitchScene parseSwitchScene(@NotNull String value) {
        return JSON.parseObject(value, SwitchScene.class);
    }

    public @Nullable String toJson(@NotNull SwitchScene value) {
        return JSON.toJSONString(value);
    }

    @Override
    public @Nullable String toString(@NotNull SwitchScene value) {
        return toJson(value);
    }

    @Nullable
    @Override
    public SwitchScene fromString(@NotNull String value) {
        // Called when a stored scene option is read; fastjson maps its keys onto SwitchScene's
        // fields.
        return parseSwitchScene(value);
    }
}
