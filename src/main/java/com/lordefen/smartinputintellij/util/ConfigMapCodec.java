/*
 * Converts a string map to and from one text of key:value pairs separated by semicolons, replacing
 * those two characters inside keys and values with escape tokens so they survive the round trip.
 * serialize writes the text that parse reads back, and parse skips any fragment it cannot read as
 * exactly one key and one value.
 */
package com.lordefen.smartinputintellij.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ConfigMapCodec {
    public static final String PAIR_SEPARATOR = ";";
    public static final String KEY_VALUE_SEPARATOR = ":";

    static final String escapedSemicolon = "#3A";
    static final String escapedColon = "#3B";

    public static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isBlank(text)) {
            return map;
        }
        // StringUtils.split drops empty tokens, so the leading separator written by serialize and
        // doubled separators produce no empty pairs.
        String[] pairs = StringUtils.split(text, PAIR_SEPARATOR);
        for (String pair : pairs) {
            if (StringUtils.isBlank(pair)) {
                continue;
            }

            String[] keyValue = StringUtils.split(pair, KEY_VALUE_SEPARATOR);
            // A pair with no colon, or with more than one unescaped colon, is skipped rather than
            // failing the whole parse.
            if (keyValue.length != 2) {
                continue;
            }

            String key = unescape(keyValue[0]);
            String value = unescape(keyValue[1]);
            // Pairs whose key or value is blank after unescaping are dropped, and a repeated key
            // keeps its last value.
            if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
                map.put(key, value);
            }
        }

        return map;
    }

    public static String serialize(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (null == map || map.isEmpty()) {
            return sb.toString();
        }
        // The text starts with a separator, e.g. a map {a=1} becomes ";a:1;".
        sb.append(PAIR_SEPARATOR);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with a null or empty value are left out, which matches parse, since it would
            // drop them anyway.
            if (StringUtils.isNotEmpty(value)) {
                sb.append(escape(key))
                  .append(KEY_VALUE_SEPARATOR)
                  .append(escape(value))
                  .append(PAIR_SEPARATOR);
            }
        }
        return sb.toString();
    }

    private static String escape(String text) {
        return StringUtils.replace(
                StringUtils.replace(text, PAIR_SEPARATOR, escapedSemicolon),
                KEY_VALUE_SEPARATOR, escapedColon
        );
    }

    private static String unescape(String text) {
        return StringUtils.replace(
                StringUtils.replace(text, escapedSemicolon, PAIR_SEPARATOR),
                escapedColon, KEY_VALUE_SEPARATOR
        );
    }
}
