/*
 * Checks switching driven by focus rather than by caret moves: tool windows, Search Everywhere,
 * Find, and leaving and re-entering the IDE frame. Each test starts from a known source at a fixed
 * spot in A.java, fires a focus event through the host, and reads the OS source, the caret colour
 * or the UserState counters. Several checks depend on one-second windows, so sleeps and clock
 * reads surround the events.
 */
package com.lordefen.smartinputintellij;

import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.config.UserState;

import org.junit.jupiter.api.Test;
import standin.EditorImpl;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 12, 13 and 15: tool windows, Search Everywhere and Find, the IDE frame. */
class FocusTest extends IdeTest {

    @Test
    void toolWindowsSwitchByTheirListedTitles() {
        host.open("A.java");
        caret(10, "line no");
        expectSource(PINYIN);
        host.focusToolWindow("Terminal");
        expectSource(ABC);
        // Puts the title on the list of tool windows that switch to Chinese.
        GeneralSceneConfigState.generalSceneConfigState().toolWindowChineseScene.setCodeAndEnable("Smart Input");
        host.openProject(host.projectDir()); // the lists are read when the tool windows register
        host.focusToolWindow("Smart Input");
        expectSource(PINYIN);
        host.focusToolWindow("Project");
        expectSource(ABC);
    }

    @Test
    void searchEverywhereSwitchesToEnglishAtMostOncePerSecond() {
        host.open("A.java");
        caret(10, "line no");
        expectSource(PINYIN);
        long first = System.currentTimeMillis();
        host.searchEverywhere();
        expectSource(ABC);
        host.focusEditor();
        caret(10, "单行注");
        expectSource(PINYIN);
        host.searchEverywhere();
        // Confirms the premise: the second search must fall within the same second as the first
        // for the limit to apply.
        assertTrue(System.currentTimeMillis() - first < 1000);
        quiet();
        assertEquals(PINYIN, os().current());
        // Waits until 1050 ms after the first search, just past the one-second window; Math.max
        // keeps the wait from going negative.
        sleep(Math.max(0, 1050 - (System.currentTimeMillis() - first)));
        host.searchEverywhere();
        expectSource(ABC);
    }

    @Test
    void caretJumpsOfFindSwitchNothingUntilFocusAndTimeAreBack() {
        host.open("A.java");
        caret(12, "String s");
        expectSource(ABC);
        // After a Find model change, the next caret move leaves ABC in place.
        host.findModelChanged();
        caret(10, "line no");
        quiet();
        assertEquals(ABC, os().current());
        // After a second, caret moves switch again.
        sleep(1000);
        caret(10, "line n");
        expectSource(PINYIN);
        host.findPopup();
        EditorImpl editor = host.editor();
        Host.onEdt(() -> {
            // A caret move made while the Find popup has focus switches nothing.
            editor.moveCaret(editor.offsetOf(12, 10)); // the popup shows a result in the editor
            return null;
        });
        quiet();
        assertEquals(PINYIN, os().current());
        // Focus back in the editor lets caret moves switch again.
        host.focusEditor();
        caret(12, "String s");
        expectSource(ABC);
    }

    @Test
    void leavingSwitchesToTheExitLanguageAndComingBackSyncsCapsAndRollsTheDay() {
        host.open("A.java");
        caret(10, "line no");
        expectSource(PINYIN);
        // With the default exit setting, leaving the frame keeps the current source.
        host.frameDeactivated();
        quiet();
        assertEquals(PINYIN, os().current());
        host.frameActivated();
        // Once languageChangeWhenExit is set, leaving the frame switches to ABC.
        BaseConfigState.baseConfigState().languageChangeWhenExit = "英文";
        host.frameDeactivated();
        expectSource(ABC);
        // Caps lock is turned on at the OS while the frame is away; on return the caret takes the
        // caps colour.
        hand("--user-caps", "1");
        UserState user = UserState.userState();
        // A last activation a day ago makes the next activation roll the day: today's 5 switches
        // are added to the cumulative 10, giving 15, and today's count resets to 0.
        user.lastFrameStateActivateTimestamp = System.currentTimeMillis() - 24 * 3600 * 1000L;
        user.todayLanguageChangeTimes = 5;
        user.languageChangeCumulativeTimes = 10;
        host.frameActivated();
        assertEquals(0xFFD700, caretColour());
        assertEquals(15, user.languageChangeCumulativeTimes);
        assertEquals(0, user.todayLanguageChangeTimes);
    }
}
