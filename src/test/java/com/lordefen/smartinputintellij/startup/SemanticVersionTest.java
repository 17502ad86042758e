/*
 * Checks SemanticVersion through its public calls: parts compare as numbers, isSameMajor looks
 * only at the first part, and parseOrDefault turns unreadable text into a version whose major is
 * 0.
 */
package com.lordefen.smartinputintellij.startup;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SemanticVersionTest {

    @Test
    void partsCompareAsNumbersAndSuffixesAreIgnored() {
        SemanticVersion v = new SemanticVersion("3.10.0");
        // 10 is newer than 9 only because the parts compare as numbers; as text, "10" would sort
        // before "9".
        assertTrue(v.isNewerThan(new SemanticVersion("3.9.12")));
        assertTrue(new SemanticVersion("3.10.1-idea").isNewerThan(v));
        assertFalse(v.isNewerThan(new SemanticVersion("3.10.0")));
        // "3.0" has just two parts, yet it still shares major 3 with 3.10.0.
        assertTrue(v.isSameMajor(new SemanticVersion("3.0")));
        assertFalse(v.isSameMajor(new SemanticVersion("2.10.0")));
    }

    @Test
    void unreadableStoredVersionFallsBackToZero() {
        SemanticVersion old = SemanticVersion.VersionCompanion.parseOrDefault("unknown");
        assertEquals(0, old.getMajor());
        assertTrue(new SemanticVersion("1.0.0").isNewerThan(old));
        assertEquals(4, SemanticVersion.VersionCompanion.parseOrDefault("2.4.0-idea").getMinor());
    }
}
