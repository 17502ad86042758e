/*
 * Runs the plug-in through the IdeTest host to check two things: pausing and resuming automatic
 * switching, and the remedy that retypes letters entered in the wrong language and learns or
 * unlearns a scene rule. Each test moves the caret to fixed spots in A.java. It then checks the OS
 * input source, the caret weight, the host's output, or the Java scene config's custom Chinese
 * scenes.
 */
package com.lordefen.smartinputintellij;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.CommandEvent;
import com.intellij.openapi.command.CommandListener;
import com.intellij.openapi.editor.CaretVisualAttributes;
import com.intellij.openapi.util.Disposer;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.JavaSceneConfigState;
import com.lordefen.smartinputintellij.constant.ActiveChangeStrategy;

import java.awt.event.KeyEvent;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 10 and 11: stopping and resuming auto switching, and the input remedy with its learnt rules. */
class AutoSwitchTest extends IdeTest {
    /**
     * One action ID both stops and resumes auto switching; the first test calls it twice and
     * checks the text returned each time.
     */
    private static final String STOP = "SmartInput.RestartAutoSwitch";

    /**
     * Asserts that nothing changed: quiet lets any switch the plug-in started land, then the OS
     * source must still be id.
     */
    private static void stays(String id) {
        quiet();
        assertEquals(id, os().current());
    }

    @Test
    void stopActionTogglesWithItsTextAndTheCaretsWeight() {
        host.open("A.java");
        caret(12, "String s");
        expectSource(ABC);
        assertEquals(" 停止自动切换 ", host.action(STOP));
        assertNotNull(host.out().await("^balloon: SmartInput 手动关闭自动切换输入法", 2000));
        // While switching is stopped the caret is drawn heavy; the look is polled for up to two
        // seconds.
        assertTrue(await(() -> caretLook().getWeight() == CaretVisualAttributes.Weight.HEAVY, 2000));
        // This spot yields PINYIN elsewhere in these tests, so staying on ABC shows that switching
        // is off.
        caret(10, "line no");
        stays(ABC);
        assertEquals(" 开启自动切换 ", host.action(STOP));
        assertTrue(await(() -> caretLook().getWeight() == CaretVisualAttributes.Weight.NORMAL, 2000));
        // A column different from the earlier visit, so the caret really moves and a switch can
        // happen.
        caret(10, "line n");
        expectSource(PINYIN);
    }

    @Test
    void aHandSwitchStopsAutoSwitchingUntilWhatTheStrategySays() {
        host.open("A.java");
        BaseConfigState config = BaseConfigState.baseConfigState();
        // With NEVER_STOP, the next caret move into code overrides a hand switch to PINYIN.
        config.activeChangeStrategy = ActiveChangeStrategy.NEVER_STOP;
        caret(12, "String s");
        handSwitch(PINYIN);
        caret(11, "void ru");
        expectSource(ABC);

        // With STOP_UNTIL_CODE_AREA, the hand choice holds inside the string, and a move back into
        // code, on the same line or another, switches to ABC.
        config.activeChangeStrategy = ActiveChangeStrategy.STOP_UNTIL_CODE_AREA;
        caret(12, "String s");
        handSwitch(PINYIN);
        caret(12, "\"hel");
        stays(PINYIN);
        caret(12, "Str"); // into code on the same line
        expectSource(ABC);
        handSwitch(PINYIN);
        caret(13, "String c"); // to another line
        expectSource(ABC);

        // With STOP_UNTIL_NEXT_ACTIVE_CHANGE, the hand choice holds even in code until the next
        // hand switch, after which caret moves switch again.
        config.activeChangeStrategy = ActiveChangeStrategy.STOP_UNTIL_NEXT_ACTIVE_CHANGE;
        handSwitch(PINYIN);
        caret(11, "void ru");
        stays(PINYIN);
        handSwitch(ABC);
        caret(10, "line no");
        expectSource(PINYIN);

        // With STOP_UNTIL_ESC_CLICK, no caret move switches after the hand switch until Escape is
        // pressed.
        config.activeChangeStrategy = ActiveChangeStrategy.STOP_UNTIL_ESC_CLICK;
        handSwitch(ABC);
        caret(12, "String s");
        caret(10, "line no");
        stays(ABC);
        host.key(true, KeyEvent.VK_ESCAPE);
        caret(12, "String s");
        caret(10, "line n");
        expectSource(PINYIN);
    }

    /** Types "nihao" into the string of log.info("") in A.java, in English. */
    private static JavaSceneConfigState typeLettersInTheLogString() {
        host.open("A.java");
        // Just inside the opening quote, a spot these tests expect to be English.
        caret(14, "info(\"");
        expectSource(ABC);
        host.type("nihao");
        // Lets the typed letters reach the document before the caller switches by hand.
        host.settle();
        return JavaSceneConfigState.javaSceneConfigState(host.project());
    }

    @Test
    void aHandSwitchToChineseRetypesTheStringsLettersAndLearnsItsRuleAndBackToEnglishUnlearnsIt() {
        JavaSceneConfigState java = typeLettersInTheLogString();
        handSwitch(PINYIN);
        // The remedy sends the five letters to the OS again and then removes them from the string,
        // leaving an empty literal.
        assertTrue(await(() -> os().typed().equals("nihao"), 2000), os().typed());
        assertTrue(await(() -> host.editor().getDocument().getText().contains("log.info(\"\");"), 2000));
        // The learnt rule appears in the Java custom Chinese scenes as text containing
        // info(message), and a hand switch back to ABC removes it.
        assertTrue(java.customChineseScenes.getCode().contains("info(message)"), java.customChineseScenes.getCode());
        handSwitch(ABC);
        assertTrue(await(() -> !java.customChineseScenes.getCode().contains("info(message)"), 2000));
        caret(12, "String s"); // a line change resumes auto switching
    }

    @Test
    void withoutTheRemedyTheRuleIsStillLearnedAndARetypeAfterTheCaretMovedOnIsDropped() {
        JavaSceneConfigState java = typeLettersInTheLogString();
        // With the remedy off there is no retype, but the rule is still learnt and unlearnt.
        BaseConfigState.baseConfigState().inputRemedy = false;
        handSwitch(PINYIN);
        assertTrue(await(() -> java.customChineseScenes.getCode().contains("info(message)"), 2000), java.customChineseScenes.getCode());
        handSwitch(ABC);
        assertTrue(await(() -> !java.customChineseScenes.getCode().contains("info(message)"), 2000));

        BaseConfigState.baseConfigState().inputRemedy = true;
        Disposable connection = Disposer.newDisposable();
        // The listener fires on the first command, disposes its own connection so it runs only
        // once, and moves the caret before the queued retype can run.
        ApplicationManager.getApplication().getMessageBus().connect(connection).subscribe(CommandListener.TOPIC, new CommandListener() {
            @Override
            public void commandStarted(@NotNull CommandEvent event) {
                Disposer.dispose(connection);
                host.caret(14, 1); // the user moves on before the queued retype runs
            }
        });
        String typed = os().typed();
        handSwitch(PINYIN);
        quiet();
        // The retype was dropped: the OS received no more text and the letters stay in the string.
        assertEquals(typed, os().typed());
        assertTrue(host.editor().getDocument().getText().contains("log.info(\"nihao\");"));
        caret(12, "String s");
    }
}
