/*
 * Checks that malformed licences leave LicenseInfo untouched and that expiry and early-to-expire
 * follow the stored timestamp. A licence set directly, without activation, is not effective.
 */
package com.lordefen.smartinputintellij.model;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseInfoTest {

    @Test
    void malformedLicenceChangesNothingAndIsNeverEffective() {
        LicenseInfo info = new LicenseInfo();
        info.setUuid("machine");
        // Empty, short and non-base64 inputs each leave licence and expiry null, without throwing.
        for (String lic : new String[]{"", "short", "0123456789abcdef0123456789abcdef00000Anot-base64!!"}) {
            info.enableLicense(lic);
        }
        assertNull(info.getLicense());
        assertNull(info.getExpireTimestamp());
        assertFalse(info.isExpired(), "a licence never received is not expired");

        info.setLicense("0123456789abcdef0123456789abcdef000004AAAA");
        // The expiry is 30 days ahead (30 × 24 × 3600 × 1000 = 2,592,000,000 ms), which counts as
        // early to expire.
        info.setExpireTimestamp(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        assertFalse(info.isEffective());
        assertTrue(info.isEarlyToExpire());

        info.setExpireTimestamp(System.currentTimeMillis() - 1000);
        assertTrue(info.isExpired());
    }
}
