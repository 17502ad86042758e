package com.lordefen.smartinputintellij;

import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.model.LicenseInfo;
import com.lordefen.smartinputintellij.util.LogBuffer;

import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.OutsideWorld;
import standin.service.ServiceStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 18, 19 and 20: the licence, the notices and the log upload, with the service stand-in. */
@IdeTest.Machine(licence = "{\"license\":\"OLD\",\"expireTimestamp\":4102444800000}")
class ServiceTest extends IdeTest {
    /**
     * Read once before any test of the class runs, so it holds the licence as start-up left it,
     * before the tests below change it.
     */
    private static LicenseInfo licenceAfterStart;

    @BeforeAll
    static void keepTheLicenceTheStartLeft() {
        licenceAfterStart = UserState.userState().licenseInfo;
    }

    @Test
    void refusedSyncAndInvalidLicenceChangeNothingAndAnExpiredOneStopsTheOsCalls() {
        // The refused sync for this machine's uuid must leave the stored licence and its expiry
        // exactly as they were.
        assertTrue(started.stream().anyMatch(l -> l.matches("service: authorization/gain for [0-9A-F-]+ -> refused")), started.toString());
        assertEquals("OLD", licenceAfterStart.getLicense());
        assertEquals(4102444800000L, licenceAfterStart.getExpireTimestamp());

        UserState.userState().licenseInfo.setUuid("UUID-1");
        host.openSettings().set("离线激活License", "0123456789abcdef0123456789abcdef000010not-a-licence");
        host.settings().apply();
        assertNull(UserState.userState().licenseInfo.getLicense());
        assertNull(UserState.userState().licenseInfo.getExpireTimestamp());
        host.open("A.java");
        caret(12, "String s");
        caret(10, "line no");
        expectSource(PINYIN);

        // With the expiry one second past, the move to code leaves Pinyin in place, so no OS call
        // was made, and the purchase-guide balloon appears within 20 s.
        UserState.userState().licenseInfo.setExpireTimestamp(System.currentTimeMillis() - 1000);
        caret(12, "String s");
        quiet();
        assertEquals(PINYIN, os().current());
        assertNotNull(host.out().await("^balloon: SmartInput " + RemoteConfigState.remoteConfigState().config.getGuidePurchaseAfterExpired()
                + " \\[去激活]$", 20_000));
        host.clickBalloon("去激活");
        // The balloon's action opens a page whose query carries the installation id and a numeric
        // change count.
        assertNotNull(host.out().await("^browse: https://docs.example/album\\?permanentInstallationID=.+&changeCount=\\d+$", 2000));
    }

    @Test
    void anArmedNoticeShowsOnceInItsPeriodAndTheServicesNoticeShowsWithItsLink() throws Exception {
        host.open("A.java");
        Path helper = host.stateDir().resolve("home/Library/mism");
        // Without execute permission the helper cannot run, so the switch fails; the finally block
        // restores rwxr-xr-x for the tests that follow.
        Files.setPosixFilePermissions(helper, PosixFilePermissions.fromString("rw-r--r--")); // a switch fails
        try {
            caret(10, "line no");
            String guide = "^balloon: SmartInput 非常抱歉，检测到您可能无法自动切换输入法";
            assertNotNull(host.out().await(guide, 20_000));
            host.out().clear();
            caret(12, "String s");
            sleep(6500); // two more ticks of the notice scheduler
            // A zero timeout only checks output already seen: the guide, cleared above, was not
            // shown again within its period.
            assertNull(host.out().await(guide, 0));
        } finally {
            Files.setPosixFilePermissions(helper, PosixFilePermissions.fromString("rwxr-xr-x"));
        }
        // A notice set by the service is shown as a balloon with a details button that browses to
        // its link.
        OutsideWorld.get().setNotice("新版本已发布", "https://example.test/news");
        assertNotNull(host.out().await("^balloon: SmartInput 新版本已发布 \\[查看详情]$", 8000));
        host.clickBalloon("查看详情");
        assertNotNull(host.out().await("^browse: https://example.test/news$", 2000));
    }

    @Test
    void checkUuidUploadsEachEntryOnceInBatchesOfTenAndCopiesTheUuidOnlyWhenAsked() {
        ServiceStandIn service = OutsideWorld.get().service();
        UserState.userState().licenseInfo.setUuid("UUID-2");
        for (int i = 0; i < 100; i++) { // the queue full at its 100: a multiple of ten, whatever this JVM logged
            LogBuffer.addLog("entry " + i);
        }
        // Only the batches sent by this action are taken, counted from here.
        int before = service.receivedLogBatches().size();
        // Declining the dialog still uploads the logs, but nothing is copied to the clipboard.
        host.answerNextDialog(false);
        host.action("SmartInput.CheckUuid");
        List<ServiceStandIn.LogBatch> batches = service.receivedLogBatches().subList(before, service.receivedLogBatches().size());
        // Ten batches of ten; distinct() over all 100 shows no entry was sent twice.
        assertEquals(List.of(10, 10, 10, 10, 10, 10, 10, 10, 10, 10), batches.stream().map(b -> b.entries().size()).toList());
        List<ServiceStandIn.LogEntry> entries = batches.stream().flatMap(b -> b.entries().stream()).toList();
        assertEquals(100, entries.stream().distinct().count());
        // The last uploaded entry is the generalSceneConfigState line, and some entry carries the
        // uuid set above.
        assertTrue(entries.get(99).content().startsWith("generalSceneConfigState:"));
        assertTrue(entries.stream().anyMatch(e -> e.content().contains("\"uuid\":\"UUID-2\"")));
        assertNull(host.out().await("^clipboard: ", 0));
        // Accepting the dialog copies the uuid to the clipboard.
        host.answerNextDialog(true);
        host.action("SmartInput.CheckUuid");
        assertNotNull(host.out().await("^clipboard: UUID-2$", 2000));
    }
}
