/*
 * Covers the settings page's load, modified, reset and apply cycle, the open-settings action's
 * label, the tool window's switch counts, the website action and the version guide. The last test
 * checks that state survives a save, reset and reload. The version guide test runs a local HTTP
 * server standing in for the guide site, and uses it to check that the plug-in's page check never
 * holds the UI thread. The last-seen version lives in PropertiesComponent under VERSION_KEY, and
 * each project open reads it and may update it. Settings are written straight into the config
 * state objects before the page opens, so the page shows them as loaded values.
 */
package com.lordefen.smartinputintellij;

import com.intellij.ide.util.PropertiesComponent;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.GeneralSceneConfigState;
import com.lordefen.smartinputintellij.config.JavaSceneConfigState;
import com.lordefen.smartinputintellij.config.KotlinSceneConfigState;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import standin.Settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 16, 17, 21, 22 and 23: settings page, usage tool window, website action, version guide, persistence. */
class SettingsTest extends IdeTest {
    /**
     * The key under which the plug-in keeps the version it last ran; the version guide test reads
     * and sets it directly.
     */
    private static final String VERSION_KEY = "com.lordefen.coding.SmartInputSourceIntelliJ.version";

    @Test
    void settingsPageLoadsReportsChangesAppliesAndResets() {
        // State is changed before the page opens, so the page must load these values.
        BaseConfigState.baseConfigState().chineseCaretColor = "蓝色";
        KotlinSceneConfigState.kotlinSceneConfigState(host.project()).stringLiteralScene.setEnable(false); // keeps CHINESE
        Settings page = host.openSettings();
        assertEquals("蓝色", page.field("中文状态时光标颜色").value());
        // A page just loaded from state reports no changes.
        assertFalse(page.page().isModified());
        page.set("中文状态时光标颜色", "绿色");
        page.set("Java场景/单行注释", "禁止切换");
        page.set("通用场景/大写字母之间", "禁止切换");
        assertTrue(page.page().isModified());
        // Reset reloads from state, bringing back the colour and the general scene's stored value,
        // and clears the modified flag.
        page.reset();
        assertEquals("蓝色", page.field("中文状态时光标颜色").value());
        assertEquals("大写英文输入法", page.field("通用场景/大写字母之间").value());
        assertFalse(page.page().isModified());
        page.set("中文状态时光标颜色", "绿色");
        page.set("Java场景/单行注释", "禁止切换");
        // Apply writes both edited fields into the state objects and leaves the page unmodified.
        page.apply();
        assertEquals("绿色", BaseConfigState.baseConfigState().chineseCaretColor);
        assertFalse(JavaSceneConfigState.javaSceneConfigState(host.project()).singleAnnotateScene.isEnable());
        assertFalse(page.page().isModified());
    }

    @Test
    void openSettingActionAsksForActivationOnlyForAUuidWithoutAnEffectiveLicence() {
        // The action returns its label; with no uuid it opens settings, but with a uuid and no
        // effective licence it offers activation.
        assertEquals(" 插件设置 ", host.action("SmartInput.OpenSetting"));
        assertNotNull(host.out().await("^settings: opened Smart Input", 2000));
        UserState.userState().licenseInfo.setUuid("UUID-1");
        assertEquals(" 激活插件 ", host.action("SmartInput.OpenSetting"));
    }

    @Test
    void toolWindowShowsTodaysAndTotalSwitchesAndFollowsASwitch() {
        host.open("A.java");
        caret(12, "String s");
        caret(10, "line no");
        // The total shown is cumulative plus today: 7 + 2 = 9, and after one more switch 7 + 3 =
        // 10.
        UserState.userState().todayLanguageChangeTimes = 2;
        UserState.userState().languageChangeCumulativeTimes = 7;
        List<String> rows = host.showToolWindow("Smart Input");
        assertTrue(rows.contains("今日已为您自动切换输入法 2 次"), rows.toString());
        assertTrue(rows.contains("累计共为您自动切换输入法 9 次"), rows.toString());
        host.focusEditor();
        // One more switch here raises both shown figures by one, and the open tool window follows
        // it without being reopened.
        host.type("x");
        host.settle();
        rows = host.toolWindowText("Smart Input");
        assertTrue(rows.contains("今日已为您自动切换输入法 3 次"), rows.toString());
        assertTrue(rows.contains("累计共为您自动切换输入法 10 次"), rows.toString());
    }

    @Test
    void weChatActionOpensTheConfiguredWebsite() {
        RemoteConfigState.remoteConfigState().config.setOfficialWebsiteUrl("https://example.test/smart-input");
        host.action("SmartInput.WeChat");
        assertNotNull(host.out().await("^browse: https://example.test/smart-input$", 2000));
    }

    @Test
    void versionGuideOpensTheStartGuideOrWhatsNewAsTheVersionsSay() throws Exception {
        boolean[] whatsNew = {true};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        boolean[] uiFree = {true};
        server.createContext("/", exchange -> {
            // The handler posts to the event thread and waits up to a second; if the plug-in's
            // check were blocking that thread, the wait would time out and uiFree would turn
            // false.
            CountDownLatch ui = new CountDownLatch(1);
            SwingUtilities.invokeLater(ui::countDown);
            try {
                // The &= keeps any single failure across all the requests.
                uiFree[0] &= ui.await(1, TimeUnit.SECONDS); // the check must not hold the UI thread
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Only the what's-new path answers 200, and only while whatsNew[0] is true; -1 sends
            // no body.
            exchange.sendResponseHeaders(whatsNew[0] && exchange.getRequestURI().getPath().equals("/3-2-whats-new") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            RemoteConfigState.remoteConfigState().config.setGuideBaseUrl(base);
            PropertiesComponent stored = PropertiesComponent.getInstance();
            // With no switch counted yet this open is treated as a fresh install: it opens the
            // start guide and stores 3.2.0.
            host.openProject(host.projectDir()); // a fresh install: no switch counted yet
            assertNotNull(host.out().await("^browse: " + base + "/mac-started-guide$", 3000));
            assertEquals("3.2.0", stored.getValue(VERSION_KEY));

            // A counted switch means the opens below are not a fresh install.
            UserState.userState().todayLanguageChangeTimes = 1;
            // Rows give the stored version, whether the what's-new page exists, the path expected
            // to open (or null) and the version expected afterwards. With 2.9.0 stored, the
            // what's-new page opens when the server has it, and nothing opens when it does not; in
            // both cases 3.2.0 is then stored. With 3.1.0 stored, nothing opens and 3.1.0 stays.
            for (String[] c : new String[][]{{"2.9.0", "true", "/3-2-whats-new", "3.2.0"}, {"2.9.0", "false", null, "3.2.0"},
                    {"3.1.0", "true", null, "3.1.0"}}) {
                stored.setValue(VERSION_KEY, c[0]);
                whatsNew[0] = Boolean.parseBoolean(c[1]);
                host.out().clear();
                host.openProject(host.projectDir());
                // Gives null if nothing is browsed within 1.5 s, which matches the null rows.
                String opened = host.out().await("^browse: ", 1500);
                assertEquals(c[2] == null ? null : "browse: " + base + c[2], opened, String.join(" ", c));
                assertEquals(c[3], stored.getValue(VERSION_KEY));
            }
            assertTrue(uiFree[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void changedSceneColourAndCustomRuleSurviveARestart() throws Exception {
        JavaSceneConfigState java = JavaSceneConfigState.javaSceneConfigState(host.project());
        java.singleAnnotateScene.setEnable(false);
        java.customChineseScenes.setCodeAndEnable("info(message)");
        BaseConfigState.baseConfigState().chineseCaretColor = "蓝色";
        GeneralSceneConfigState.generalSceneConfigState().newLineChineseFileScene.setCodeAndEnable("txt,md");
        // The project state goes to an XML file under .idea; the reset that follows empties the
        // in-memory state, so the custom code reads "".
        host.saveState();
        assertTrue(Files.readString(host.projectDir().resolve(".idea/JavaSceneConfigState.xml")).contains("info(message)"));
        host.resetState();
        assertEquals("", JavaSceneConfigState.javaSceneConfigState(host.project()).customChineseScenes.getCode());
        // Reloading reads the saved files back, so the edits set above return.
        host.reloadState();
        assertFalse(JavaSceneConfigState.javaSceneConfigState(host.project()).singleAnnotateScene.isEnable());
        assertEquals("蓝色", BaseConfigState.baseConfigState().chineseCaretColor);
        host.open("A.java");
        caret(12, "String s");
        caret(14, "info(\"");
        expectSource(PINYIN);
        // The caret colour set to 蓝色 above shows as 0x0000FF after the reload.
        assertEquals(0x0000FF, caretColour());
        host.open("n.md");
        caret(2, "Some te");
        caret(3, "");
        expectSource(PINYIN);
    }
}
