/*
 * Builds the purchase page link from remote configuration, appending this installation's permanent
 * ID and the total language-change count, cumulative plus today's, as query parameters.
 */
package com.lordefen.smartinputintellij.util;

import com.intellij.openapi.application.PermanentInstallationID;
import com.lordefen.smartinputintellij.config.RemoteConfigState;
import com.lordefen.smartinputintellij.config.UserState;

public class ServerUrlBuilder {

    public static String buildPurchaseUrl() {
        // For example, 40 cumulative changes and 3 today give changeCount=43.
        long changeCount = UserState.userState().languageChangeCumulativeTimes +
                UserState.userState().todayLanguageChangeTimes;
        return RemoteConfigState.remoteConfigState().config.getGuidePurchaseOutsideUrl()
                + "?permanentInstallationID=" + PermanentInstallationID.get()
                + "&changeCount=" + changeCount;
    }
}
