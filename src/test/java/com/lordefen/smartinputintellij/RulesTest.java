package com.lordefen.smartinputintellij;

import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.os.OsLanguageManagerProxy;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import standin.Host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules under the jobs that need the host: document text edges, the same-scene interval, a hanging helper, stale caps readings. */
class RulesTest extends IdeTest {

    @Test
    void blockCommentsAreSoughtFiveLinesEachWayAndNeighbourCharsStopAtTheLine() {
        host.open("j.js");
        caret(2, "functi");
        caret(5, "b");
        expectSource(PINYIN);
        caret(4, "a"); // "*/" six lines down
        expectSource(ABC);
        caret(8, "e");
        expectSource(PINYIN);
        caret(9, "f"); // "/*" six lines up
        expectSource(ABC);
        GeneralSceneConfigState.generalSceneConfigState().betweenEnglishLetterScene.setEnable(true);
        caret(1, "说");
        expectSource(PINYIN);
        caret(1, "comment here"); // at the line end nothing follows: not the newline
        expectSource(ABC);
        caret(1, "说");
        expectSource(PINYIN);
        host.caret(5, 1); // at the line start nothing precedes
        expectSource(ABC);
    }

    @Test
    void aSceneRepeatedWithinASecondOfItsLastUseIsNotAppliedAgain() {
        host.open("A.java");
        caret(10, "line no");
        caret(12, "String s");
        expectSource(ABC);
        // The OS is switched by hand after the code scene was applied. The caret moves below stay
        // in that same scene.
        hand("--user-select", PINYIN);
        caret(11, "void ru");
        sleep(600);
        caret(11, "void r");
        sleep(600);
        caret(11, "void "); // over a second after the switch, 0.6 s after the last repeat
        quiet();
        assertEquals(PINYIN, os().current());
        // 1.1 s after the last repeat, the code scene applies again.
        sleep(1100);
        caret(12, "String");
        expectSource(ABC);
    }

    @Test
    void aHangingHelperCallEndsAfterTwoSecondsAndItsProcessIsStopped() throws IOException {
        Path helper = host.stateDir().resolve("home/Library/mism");
        byte[] real = Files.readAllBytes(helper);
        // The helper is replaced by a script that outlives any timeout. The finally block puts the
        // real bytes back so later tests get a working helper.
        Files.writeString(helper, "#!/bin/sh\nexec sleep 30\n");
        try {
            long start = System.currentTimeMillis();
            assertEquals(LanguageType.CHINESE, OsLanguageManagerProxy.getCurrentLanguage()); // "Time out" is not ABC
            // The bound is above the two-second timeout and far below the script's 30 s.
            assertTrue(System.currentTimeMillis() - start < 5000);
            // The hung process must be gone, not merely abandoned.
            assertTrue(await(() -> ProcessHandle.current().children().findAny().isEmpty(), 1000));
        } finally {
            Files.write(helper, real);
        }
    }

    @Test
    void capsReadingsTakenBeforeASceneChangeAreDropped() {
        host.open("A.java");
        caret(12, "String s");
        expectCaps(false);
        sleep(700); // keys right after the plug-in's own switch are not checked
        hand("--user-caps", "1");
        int comment = column(10, "line no");
        // Everything in this block runs on the event thread, so the caps reading cannot be applied
        // until after the caret is in the comment.
        Host.onEdt(() -> {
            host.key(true, KeyEvent.VK_CAPS_LOCK); // the plug-in reads the OS on a pooled thread ...
            sleep(500); // ... and its update waits for this (event) thread
            host.caret(10, comment);
            return null;
        });
        host.settle();
        // Red is the Chinese colour without caps: the reading taken before the scene change was
        // dropped.
        assertEquals(0xFF0000, caretColour());
        sleep(700);
        // A key press after the change is read and applied, giving the caps-lock colour.
        host.key(true, KeyEvent.VK_CAPS_LOCK);
        await(() -> caretColour() == 0xFFD700, 2000);
        assertEquals(0xFFD700, caretColour());
    }
}
