package com.lordefen.smartinputintellij;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.EditorFactoryListener;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.lordefen.smartinputintellij.config.CommonSceneConfigState;
import com.lordefen.smartinputintellij.config.JavaSceneConfigState;
import com.lordefen.smartinputintellij.config.KotlinSceneConfigState;
import com.lordefen.smartinputintellij.constant.LanguageType;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 1-7: plugin.xml, the scenes of each kind of file, and typing. */
class ScenesTest extends IdeTest {

    @Test
    void pluginXmlPartsAreMadeByTheHostFromThePluginsOwnClasses() throws Exception {
        // The file is read from the test classpath, and getElementsByTagName("*") then yields
        // every element of the tree in document order, nested ones included.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/META-INF/plugin.xml")).getDocumentElement();
        // Tag names with no case of their own in the switch below are looked up here; any other
        // tag carrying a class name gets null from the map and fails the test.
        Map<String, Class<?>> kinds = Map.of("editorFactoryListener", EditorFactoryListener.class,
                "editorFactoryMouseListener", EditorMouseListener.class, "postStartupActivity", StartupActivity.class);
        NodeList all = root.getElementsByTagName("*");
        int named = 0;
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            // The five attributes are joined, so an element with none of them gives the empty
            // string and is skipped, and each named element counts once.
            String name = e.getAttribute("class") + e.getAttribute("serviceImplementation") + e.getAttribute("implementation")
                    + e.getAttribute("factoryClass") + e.getAttribute("instance");
            if (name.isEmpty()) {
                continue;
            }
            // The count is compared with 27 at the end, so adding or removing a registration in
            // plugin.xml means changing that number too.
            named++;
            assertTrue(name.startsWith("com.lordefen.smartinputintellij."), name);
            Class<?> cls = Class.forName(name);
            switch (e.getTagName()) {
                // assertSame on the runtime class requires the registered service to be exactly
                // the named class, not a subclass or wrapper.
                case "applicationService" -> assertSame(cls, ApplicationManager.getApplication().getService(cls).getClass());
                case "projectService" -> assertSame(cls, host.project().getService(cls).getClass());
                case "action" -> assertSame(cls, host.actions().get(e.getAttribute("id")).getClass());
                // A project configurable is reached through the page the host builds when settings
                // open.
                case "projectConfigurable" -> assertSame(cls, host.openSettings().page().getClass());
                case "toolWindow" -> {
                    assertTrue(ToolWindowFactory.class.isAssignableFrom(cls), name);
                    assertNotNull(host.toolWindows().getToolWindow(e.getAttribute("id")));
                }
                // The topic attribute is itself a class name, loaded here; the listener must
                // implement that topic's interface.
                case "listener" -> assertTrue(Class.forName(e.getAttribute("topic")).isAssignableFrom(cls), name);
                default -> assertTrue(kinds.get(e.getTagName()).isAssignableFrom(cls), name);
            }
        }
        assertEquals(27, named, "services, listeners, extensions and actions named in plugin.xml");
    }

    @Test
    void javaFileSwitchesByCodeCommentsStringsConstantsAndCustomRules() {
        host.open("A.java");
        for (String[] comment : new String[][]{{"10", "line no", "单行注释"}, {"15", "block no", "多行注释"}, {"4", "doc he", "文档注释"}}) {
            caret(12, "String s");
            expectSource(ABC);
            caret(Integer.parseInt(comment[0]), comment[1]);
            expectSource(PINYIN);
            assertEquals(comment[2], lastHint());
        }
        // In Java a string literal stays on ABC with its own hint; the Kotlin test sets its string
        // scene to Chinese instead.
        caret(12, "\"hel");
        expectSource(ABC);
        assertEquals("字符串字面量", lastHint());
        caret(7, "MAX_SI");
        expectCaps(true);
        caret(13, "\"中");
        expectSource(PINYIN);
        expectCaps(false);
        caret(14, "info(\"");
        expectSource(ABC);
        // The custom rule makes the string argument of info(...) Chinese; the caret visits code
        // first so the move back counts as a new scene.
        JavaSceneConfigState.javaSceneConfigState(host.project()).customChineseScenes.setCodeAndEnable("info(message)");
        caret(12, "String s");
        caret(14, "info(\"");
        expectSource(PINYIN);
        assertEquals("自定义中文切换", lastHint());
    }

    @Test
    void kotlinFileUsesTheKotlinSettings() {
        // Set before the file opens; the Java file opened at the end still gives ABC in a string,
        // so the Kotlin settings do not leak into Java.
        KotlinSceneConfigState.kotlinSceneConfigState(host.project()).stringLiteralScene.setLanguageType(LanguageType.CHINESE);
        host.open("B.kt");
        caret(11, "fun h");
        expectSource(ABC);
        caret(4, "kdoc he");
        expectSource(PINYIN);
        assertEquals("文档注释", lastHint());
        caret(6, "MAX_CO");
        expectSource(ABC);
        expectCaps(true);
        caret(9, "\"hel");
        expectSource(PINYIN);
        expectCaps(false);
        caret(9, "val gr"); // a val without modifiers is code
        expectSource(ABC);
        caret(10, "line no");
        assertEquals("单行注释", lastHint());
        host.open("A.java");
        caret(12, "\"hel");
        expectSource(ABC);
    }

    @Test
    void pythonHashStartsACommentOutsideQuotesOnly() {
        host.open("p.py");
        caret(4, "retu");
        expectSource(ABC);
        caret(1, "comment he");
        expectSource(PINYIN);
        caret(2, "# no");
        expectSource(ABC);
        assertEquals("编码区域", lastHint());
    }

    @Test
    void scriptCommentsFollowTheProjectsCommentSettings() {
        host.open("j.js");
        caret(2, "functi");
        expectSource(ABC);
        caret(1, "comment he");
        expectSource(PINYIN);
        caret(2, "functi");
        expectSource(ABC);
        caret(8, "e");
        expectSource(PINYIN);
        assertEquals("多行注释", lastHint());
        // Turning off the project's single-line comment scene makes the same comment behave as
        // code.
        CommonSceneConfigState.commonSceneConfigState(host.project()).singleAnnotateScene.setEnable(false);
        caret(1, "comment he");
        expectSource(ABC);
        assertEquals("编码区域", lastHint());
    }

    @Test
    void markdownNewLineIsChineseLettersEnglishCapitalsCaps() {
        host.open("n.md");
        caret(2, "Some te");
        expectSource(ABC);
        caret(3, "");
        expectSource(PINYIN);
        assertEquals("新起一行时切换为中文", lastHint());
        caret(2, "HE");
        expectSource(ABC);
        expectCaps(true);
        caret(4, "end");
        host.type("\n");
        expectSource(PINYIN);
        expectCaps(false);
    }

    @Test
    void typingSlashesSwitchesWithoutACaretMoveAndLettersSwitchNothing() {
        host.open("A.java");
        caret(12, "\"hello\";");
        expectSource(ABC);
        // Typing the two slashes alone starts a line comment and switches, without any caret()
        // call.
        host.type(" //");
        expectSource(PINYIN);
        assertEquals("单行注释", lastHint());
        host.settle();
        caret(11, "void ru");
        expectSource(ABC);
        sleep(1100); // past the same-scene interval, so a switch back to code would show
        // Once the user has picked Pinyin by hand, typing plain letters in code must not switch
        // back, even past the same-scene interval.
        hand("--user-select", PINYIN);
        host.type("abc");
        quiet();
        assertEquals(PINYIN, os().current());
    }
}
