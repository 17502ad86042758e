/*
 * Each strategy and tip type must convert back from its own description. Unknown text, null and
 * the numeric overload each fall back to or pick a fixed constant: "?" gives NEVER_STOP, null
 * gives LANGUAGE and 3 gives STOP_UNTIL_ESC_CLICK.
 */
package com.lordefen.smartinputintellij.constant;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DescriptionConversionTest {

    @Test
    void everyDescriptionConvertsBackAndUnknownTextFallsBack() {
        for (ActiveChangeStrategy strategy : ActiveChangeStrategy.values()) {
            assertEquals(strategy, ActiveChangeStrategy.convert(strategy.getDescription()));
        }
        for (ShowSwitchTipType type : ShowSwitchTipType.values()) {
            assertEquals(type, ShowSwitchTipType.convert(type.getDescription()));
        }
        assertEquals(ActiveChangeStrategy.NEVER_STOP, ActiveChangeStrategy.convert("?"));
        assertEquals(ShowSwitchTipType.LANGUAGE, ShowSwitchTipType.convert((String) null));
        assertEquals(ActiveChangeStrategy.STOP_UNTIL_ESC_CLICK, ActiveChangeStrategy.convert(3));
    }
}
