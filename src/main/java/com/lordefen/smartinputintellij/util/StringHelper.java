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
     * True only when the first letter of command and the last letter of chunk, ignoring
     * underscores and hyphens, are ASCII uppercase.
     */
    public static boolean matchesUpperCaseKey(char[] chunk, char[] command) {
        if (chunk == null || chunk.length == 0 || command == null || command.length == 0) {
            return false;
        }

        // A command made only of underscores or hyphens passes this check.
        for (char c : command) {
            if (c == '_' || c == '-') {
                continue;
            }
            if (!CharUtil.isAsciiAlphaUpper(c)) {
                return false;
            }
            break;
        }

        for (int i = chunk.length - 1; i >= 0; i--) {
            if (chunk[i] == '_' || chunk[i] == '-') {
                continue;
            }
            if (!CharUtil.isAsciiAlphaUpper(chunk[i])) {
                return false;
            }
            break;
        }

        return true;
    }
}
