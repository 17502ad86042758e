package com.lordefen.smartinputintellij;

import com.intellij.openapi.editor.CaretVisualAttributes;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.lordefen.smartinputintellij.constant.LanguageType;
import com.lordefen.smartinputintellij.model.SwitchScene;
import com.lordefen.smartinputintellij.startup.InputSourceManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;
import standin.Host;
import standin.OutsideWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Base of the tests that run the plug-in in the stand-in IDE: one host per JVM (surefire forks a
 * JVM per test class) on a copy of the sample project under target/ide-tests, reset to default state before
 * each test. The input-source helper stand-in (mism) plays the OS.
 */
public abstract class IdeTest {
    /**
     * Input source ids the helper reports. Tests compare the OS's current source with these.
     */
    protected static final String ABC = "com.apple.keylayout.ABC";
    protected static final String PINYIN = "com.apple.inputmethod.SCIM.ITABC";
    /**
     * Static, so the host started by the first test class lives for the whole JVM.
     */
    protected static Host host;

    /** What the machine of a test class has before the host (one per JVM) starts. */
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface Machine {
        String osVersion() default "14.5";

        /** The OS's switch shortcut as a modifier mask (Control). */
        String shortcut() default "262144";

        boolean ideaVim() default false;

        /** The plug-in's saved LicenseInfo (JSON), if any. */
        String licence() default "";
    }

    /** What the host and the plug-in printed while starting. */
    protected static List<String> started;

    @BeforeAll
    static void startIde(TestInfo test) throws IOException {
        // Only the first test class in a JVM starts the host. A later class reuses it, and its
        // @Machine is not applied.
        if (host == null) {
            Machine machine = test.getTestClass().orElseThrow().getAnnotation(Machine.class);
            // A fresh temporary directory per JVM, so forks never share a project or state.
            Path root = Files.createTempDirectory(Files.createDirectories(Path.of("target", "ide-tests")), "jvm");
            Path project = Files.createDirectories(root.resolve("project"));
            for (String f : List.of("A.java", "B.kt", "p.py", "j.js", "n.md")) {
                Files.copy(IdeTest.class.getResourceAsStream("/sample/" + f), project.resolve(f));
            }
            // Without @Machine the host starts on its defaults: no shortcut file and no saved
            // licence are written.
            if (machine != null) {
                System.setProperty("standin.os.version", machine.osVersion());
                System.setProperty("standin.ideavim", String.valueOf(machine.ideaVim()));
                Path helper = Files.createDirectories(root.resolve("state/home/Library/mism-state"));
                Files.writeString(helper.resolve("shortcut"), machine.shortcut() + "\n");
                if (!machine.licence().isEmpty()) {
                    // The JSON sits inside an XML attribute, so its quotes must be escaped as
                    // &quot;.
                    Files.writeString(Files.createDirectories(root.resolve("state/config/options")).resolve("UserInfoState.xml"),
                            "<application><component name=\"SmartInputUserInfoState\"><option name=\"licenseInfo\" value=\""
                                    + machine.licence().replace("\"", "&quot;") + "\"/></component></application>");
                }
            }
            host = Host.start(project, root.resolve("state"));
            // Lets startup finish before the output is read, so started holds everything the start
            // printed.
            host.settle();
            started = host.out().lines();
        }
    }

    /**
     * Default state, and the OS as the plug-in last left it: the plug-in's own (static) state stays,
     * and it does not repeat a scene within a second, so a test's first move could otherwise find
     * the OS in another test's hand-made state.
     */
    @BeforeEach
    void resetIde() {
        host.reset();
        // Waits out helpers left running by the previous test before the OS is set by hand.
        helpersDone();
        SwitchScene scene = InputSourceManager.getCurrentScene();
        // With no current scene, the OS is set to English.
        hand("--user-select", scene != null && scene.getLanguageType() == LanguageType.CHINESE ? PINYIN : ABC);
        // A null caps state counts as off.
        hand("--user-caps", Boolean.TRUE.equals(InputSourceManager.getCapsLockState()) ? "1" : "0");
    }

    /**
     * Moves the caret to just after the first {@code after} on a 1-based line of the focused editor,
     * then waits for the helpers the plug-in started: it does not wait for them itself, so two
     * switches in a row could land in either order.
     */
    protected static void caret(int line, String after) {
        host.caret(line, column(line, after));
        helpersDone();
    }

    protected static void helpersDone() {
        // Any live child process of this JVM counts as a running helper. After 3 s this gives up
        // silently, so the next assertion reports the failure.
        await(() -> ProcessHandle.current().children().findAny().isEmpty(), 3000);
    }

    protected static int column(int line, String after) {
        Document d = host.editor().getDocument();
        String text = d.getText(new TextRange(d.getLineStartOffset(line - 1), d.getLineEndOffset(line - 1)));
        int i = text.indexOf(after);
        assertTrue(i >= 0, "no '" + after + "' on line " + line + ": " + text);
        // The 0-based index plus the text's length plus one gives the 1-based column just after
        // it, e.g. index 3 and "line no" give 3 + 7 + 1 = 11.
        return i + after.length() + 1;
    }

    /** What the OS (the helper stand-in) has: current source, caps lock, typed text. */
    protected static OutsideWorld.OsState os() {
        try {
            return OutsideWorld.get().osState();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the helper stand-in as the OS, e.g. --user-select id: the plug-in hears of it only as the OS would tell it. */
    protected static void hand(String... args) {
        try {
            OutsideWorld.get().helper(args);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user switches the OS input method by hand (the shortcut's keys reach the IDE), once the
     * plug-in's own last switch is past its 600 ms of deafness to keys; waits until the plug-in saw it.
     */
    protected static void handSwitch(String id) {
        // 700 ms clears the 600 ms window with margin.
        sleep(700);
        // Cleared so the await below can only match the hint of this switch.
        host.out().clear();
        try {
            OutsideWorld.get().userSelect(id);
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        assertNotNull(host.out().await("^hint: 主动切换输入法$", 3000), "the plug-in saw the hand switch");
        host.settle();
    }

    protected static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is always checked once before the deadline is. On timeout this returns
            // false rather than throwing, and callers decide.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
        return true;
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The sleep ends early instead of failing the test.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until the helpers the plug-in started (it does not wait for them) have finished and the
     * OS input source is id, then checks it.
     */
    protected static void expectSource(String id) {
        expectOs(() -> os().current(), id);
    }

    protected static void expectCaps(boolean on) {
        expectOs(() -> os().capsLock(), on);
    }

    private static void expectOs(Supplier<Object> value, Object expected) {
        // Waits for both the value and no running helpers, so a value seen while a helper is still
        // switching is not accepted. After the timeout, the assertion reports the actual value.
        await(() -> expected.equals(value.get()) && ProcessHandle.current().children().findAny().isEmpty(), 3000);
        assertEquals(expected, value.get());
    }

    /** Lets what the plug-in started land, so that "nothing changed" can be asserted. */
    protected static void quiet() {
        host.settle();
        // Gives late listeners time to start a helper before the wait for helpers.
        sleep(300);
        helpersDone();
    }

    /** The last hint shown since the output was cleared, or null. */
    protected static String lastHint() {
        List<String> hints = host.out().lines().stream().filter(l -> l.startsWith("hint: ")).toList();
        // 6 is the length of "hint: ".
        return hints.isEmpty() ? null : hints.get(hints.size() - 1).substring(6);
    }

    protected static CaretVisualAttributes caretLook() {
        // Read on the event thread, where the editor's caret model is used.
        return Host.onEdt(() -> host.editor().getCaretModel().getPrimaryCaret().getVisualAttributes());
    }

    protected static int caretColour() {
        // The mask drops alpha, leaving 0xRRGGBB.
        return caretLook().getColor().getRGB() & 0xFFFFFF;
    }
}
