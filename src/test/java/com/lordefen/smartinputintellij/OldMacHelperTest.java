package com.lordefen.smartinputintellij;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/** MacInputSourceCommand copies the helper built for the OS version: mac/mism-old up to macOS 11. */
@IdeTest.Machine(osVersion = "11.7.2")
class OldMacHelperTest extends IdeTest {

    @Test
    void macOs11GetsTheOldHelper() throws IOException {
        // Compared byte for byte with the helper the plug-in installed under home/Library.
        assertArrayEquals(OldMacHelperTest.class.getResourceAsStream("/mac/mism-old").readAllBytes(),
                Files.readAllBytes(host.stateDir().resolve("home/Library/mism")));
    }
}
