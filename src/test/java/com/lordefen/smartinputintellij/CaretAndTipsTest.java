/*
 * Checks how the caret is drawn and which hint is printed as the caret moves through A.java and as
 * settings change. The caret look is compared as a "#RRGGBB/weight/shape" string, and hints are
 * read from the host output through lastHint. Tests write BaseConfigState and UserState fields
 * directly and rely on IdeTest's reset before each test to restore the defaults.
 */
package com.lordefen.smartinputintellij;

import com.intellij.openapi.editor.CaretVisualAttributes;
import com.lordefen.smartinputintellij.config.BaseConfigState;
import com.lordefen.smartinputintellij.config.UserState;
import com.lordefen.smartinputintellij.constant.ShowSwitchTipType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Jobs 8 and 9: the caret's look and the tips. */
class CaretAndTipsTest extends IdeTest {

    private static String look() {
        CaretVisualAttributes a = caretLook();
        // Masks off the alpha byte, so opaque red prints as #FF0000.
        return String.format("#%06X/%s/%s", a.getColor().getRGB() & 0xFFFFFF, a.getWeight(), a.getShape());
    }

    @Test
    void caretFollowsLanguageAndCapsInTheConfiguredColours() {
        host.open("A.java");
        caret(10, "line no");
        // With the defaults, the PINYIN spot is red, code is #BBBBBB, and the upper-case name
        // MAX_SI takes the caps colour #FFD700.
        assertEquals("#FF0000/NORMAL/DEFAULT", look());
        caret(12, "String s");
        assertEquals("#BBBBBB/NORMAL/DEFAULT", look());
        caret(7, "MAX_SI");
        assertEquals("#FFD700/NORMAL/DEFAULT", look());
        // Colours are set by name as strings; the assertions below fix the RGB value each name
        // must give.
        BaseConfigState.baseConfigState().chineseCaretColor = "蓝色";
        BaseConfigState.baseConfigState().englishCaretColor = "黑色";
        BaseConfigState.baseConfigState().capsLockCaretColor = "橙色";
        caret(10, "line no");
        assertEquals("#0000FF/NORMAL/DEFAULT", look());
        caret(7, "MAX_SI");
        assertEquals("#FFA500/NORMAL/DEFAULT", look());
        caret(12, "String s");
        assertEquals("#000000/NORMAL/DEFAULT", look());
    }

    @Test
    void tipsNameTheSceneOrTheLanguageOrNothingAsSet() {
        host.open("A.java");
        caret(12, "String s");
        // The move into code comes first so that this move is a real scene change; with the
        // default tip type, the hint names the scene.
        caret(10, "line no");
        assertEquals("单行注释", lastHint());
        BaseConfigState.baseConfigState().showSwitchTipType = ShowSwitchTipType.LANGUAGE;
        caret(12, "String s");
        assertEquals("英文", lastHint());
        caret(7, "MAX_SI");
        assertEquals("大写", lastHint());
        caret(10, "line no");
        assertEquals("中文", lastHint());
        BaseConfigState.baseConfigState().showSwitchTipType = ShowSwitchTipType.NON;
        // Clears the output so that lastHint can only see the hint from the next move, if any.
        host.out().clear();
        caret(12, "String s");
        expectSource(ABC);
        assertNull(lastHint());
    }

    @Test
    void expiredLicenceAddsItsNoticeToTheSceneTipWhateverTheTipSetting() {
        host.open("A.java");
        caret(12, "String s");
        BaseConfigState.baseConfigState().showSwitchTipType = ShowSwitchTipType.NON;
        // An expiry one second in the past makes the licence expired.
        UserState.userState().licenseInfo.setExpireTimestamp(System.currentTimeMillis() - 1000);
        caret(10, "line no");
        assertEquals("单行注释，已过期，请激活", lastHint());
    }
}
