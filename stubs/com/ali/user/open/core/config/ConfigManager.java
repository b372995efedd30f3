// Stand-in for the AliMemberSDK (account SDK), which can't be had: the app-key index setting.
package com.ali.user.open.core.config;

public class ConfigManager {

    private static int sOnlineIndex;
    private static int sTestIndex;

    public static void setAppKeyIndex(int onlineIndex, int testIndex) {
        sOnlineIndex = onlineIndex;
        sTestIndex = testIndex;
    }
}
