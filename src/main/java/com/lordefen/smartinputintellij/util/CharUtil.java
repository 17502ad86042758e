package com.lordefen.smartinputintellij.util;

import org.apache.commons.lang3.CharUtils;

/**
 * Character tests for the scene rules; char 0 stands for "no character".
 */
public class CharUtil {

    public static boolean isAsciiAlphaLower(char c) {
        return CharUtils.isAsciiAlphaLower(c);
    }

    public static boolean isAsciiAlphaUpper(char c) {
        return CharUtils.isAsciiAlphaUpper(c);
    }

    /**
     * No character (0) is ASCII, so it is not counted here.
     */
    public static boolean isNotAscii(char c) {
        // isAscii means below 128, so any CJK character counts here.
        return !CharUtils.isAscii(c);
    }

    /**
     * No character (0) counts as printable, so a blank side does not block the English rules.
     */
    public static boolean isAsciiPrintableOrEmpty(char c) {
        // Printable means 32 to 126, so tab and newline fail this test.
        return c == 0 || CharUtils.isAsciiPrintable(c);
    }
}
