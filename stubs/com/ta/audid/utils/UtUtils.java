// Stand-in for the audid SDK's UtUtils: the signed-in user as UT knows it (nobody signed in: "").
package com.ta.audid.utils;

public class UtUtils {
    private static String userNick = "";
    private static String userId = "";

    public static void updateUser(String nick, String id) {
        userNick = nick == null ? "" : nick;
        userId = id == null ? "" : id;
    }

    public static String getUserNick() {
        return userNick;
    }

    public static String getUserId() {
        return userId;
    }
}
