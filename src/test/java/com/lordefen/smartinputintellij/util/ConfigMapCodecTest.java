/*
 * Round-trips a map through ConfigMapCodec and checks that parse drops the pairs it cannot read.
 */
package com.lordefen.smartinputintellij.util;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConfigMapCodecTest {

    @Test
    void separatorsInKeysAndValuesSurviveRoundTrip() {
        Map<String, String> map = Map.of("com.apple.keylayout.ABC", "A;B:C", "简体拼音", "x");
        assertEquals(map, ConfigMapCodec.parse(ConfigMapCodec.serialize(map)));
    }

    @Test
    void malformedPairsAreSkipped() {
        // Only a:b is kept: c has no colon, d:e:f has two, and the pair with a space as its key is
        // dropped too.
        assertEquals(Map.of("a", "b"), ConfigMapCodec.parse("a:b;c;d:e:f; :g"));
    }
}
