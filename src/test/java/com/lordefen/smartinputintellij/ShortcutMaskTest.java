/*
 * With the OS switch shortcut set to Shift + Command, a key release after the user picks Pinyin by
 * hand only counts as a hand switch for Shift. Command alone and Control give no hand-switch hint.
 */
package com.lordefen.smartinputintellij;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** MacInputSourceCommand reads the OS's switch shortcut as a modifier mask: here Shift + Command. */
@IdeTest.Machine(shortcut = "1179648") // Shift + Command
class ShortcutMaskTest extends IdeTest {

    /**
     * Presses and releases the key, waits for quiet, then returns the hand-switch hint line if
     * seen within 500 ms, or null.
     */
    private static String handSwitchSeenAfterReleasing(int key) {
        host.key(true, key);
        host.key(false, key);
        quiet();
        return host.out().await("^hint: 主动切换输入法$", 500);
    }

    @Test
    void onlyTheShortcutsKeysTellOfAHandSwitchAndCommandNotInAChord() {
        host.open("A.java");
        caret(12, "String s");
        expectSource(ABC);
        // Keys pressed right after the plug-in's own switch are not checked, so this wait lets the
        // releases below count.
        sleep(700);
        hand("--user-select", PINYIN);
        assertNull(handSwitchSeenAfterReleasing(KeyEvent.VK_META));
        assertNull(handSwitchSeenAfterReleasing(KeyEvent.VK_CONTROL));
        assertNotNull(handSwitchSeenAfterReleasing(KeyEvent.VK_SHIFT));
    }
}
