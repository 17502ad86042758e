package com.lordefen.smartinputintellij.util;

public class StringHelper {

    public static String stripQuotes(String input) {
        if (input == null) {
            return null;
        }
        // Strips one layer of double quotes, then one of single quotes, so "'x'" wrapped in double
        // quotes becomes x.
        if (input.startsWith("\"") && input.endsWith("\"") && input.length() > 1) {
            input = input.substring(1, input.length() - 1);
        }
        if (input.startsWith("'") && input.endsWith("'") && input.length() > 1) {
            input = input.substring(1, input.length() - 1);
        }
        return input;
    }

    public static boolean isBlank(String str) {
        return str == null || str.isBlank();
    }

    /**
     * True only when the first letter of the line after the caret and the last letter of the line
     * before it, ignoring underscores and hyphens, are ASCII uppercase.
     */
    public static boolean matchesUpperCaseKey(char[] lineBefore, char[] lineAfter) {
        if (lineBefore == null || lineBefore.length == 0 || lineAfter == null || lineAfter.length == 0) {
            return false;
        }

        // A line after made only of underscores or hyphens passes this check.
        for (char c : lineAfter) {
            if (c == '_' || c == '-') {
                continue;
            }
            if (!CharUtil.isAsciiAlphaUpper(c)) {
                return false;
            }
            break;
        }

        for (int i = lineBefore.length - 1; i >= 0; i--) {
            if (lineBefore[i] == '_' || lineBefore[i] == '-') {
                continue;
            }
            if (!CharUtil.isAsciiAlphaUpper(lineBefore[i])) {
                return false;
            }
            break;
        }

        return true;
    }
}
