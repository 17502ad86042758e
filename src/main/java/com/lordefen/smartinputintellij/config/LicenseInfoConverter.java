/*
 * Converts a LicenseInfo to and from a fastjson string, so UserState can store the license as a
 * single XML option value.
 */
package com.lordefen.smartinputintellij.config;

import com.alibaba.fastjson.JSON;
import com.intellij.util.xmlb.Converter;
import com.lordefen.smartinputintellij.model.LicenseInfo;
import com.lordefen.smartinputintellij.util.StringHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseInfoConverter extends Converter<LicenseInfo> {

    @Nullable
    @Override
    public LicenseInfo fromString(@NotNull String value) {
        // Reached whenever the serializer reads the stored license option.
        return parseLicenseInfo(value);
    }

    public @Nullable LicenseInfo parseLicenseInfo(@NotNull String string) {
        // nothing stored yet: start with an empty license
        if (StringHelper.isBlank(string)) {
            // Returning a new object rather than parsing means blank input never reaches fastjson,
            // and UserState's @NotNull license field gets a real object.
            return new LicenseInfo();
        }
        // Non-blank text is mapped by fastjson onto LicenseInfo's fields.
        return JSON.parseObject(string, LicenseInfo.class);
    }

    public @Nullable String toJson(@NotNull LicenseInfo value) {
        return JSON.toJSONString(value);
    }

    @Override
    public @Nullable String toString(@NotNull LicenseInfo value) {
        return toJson(value);
    }
}
