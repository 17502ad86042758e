/*
 * Tests StringHelper: matchesUpperCaseKey gets the text on each side of the caret, and stripQuotes
 * gets quoted strings.
 */
package com.lordefen.smartinputintellij.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringHelperTest {

    private static boolean upper(String chunk, String command) {
        return StringHelper.matchesUpperCaseKey(chunk.toCharArray(), command.toCharArray());
    }

    @Test
    void upperCaseKeyLooksAtTheLetterOnEachSideOfTheCaretPastSeparators() {
        assertTrue(upper("MAX_", "VALUE"));
        // The - and _ right after the caret are skipped, so V is the letter checked.
        assertTrue(upper("MAX", "-_VALUE"));
        assertFalse(upper("Max", "VALUE"));
        assertFalse(upper("MAX_", "value"));
        // If either side is empty, there is no letter to check and the result is false.
        assertFalse(upper("", "VALUE"));
        assertFalse(upper("MAX", ""));
    }

    @Test
    void stripQuotesRemovesOneLayerOfEachKind() {
        assertEquals("x", StringHelper.stripQuotes("\"'x'\""));
        // A lone quote mark comes back unchanged.
        assertEquals("\"", StringHelper.stripQuotes("\""));
    }
}
