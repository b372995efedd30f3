package com.taobao.android.remoteobject.push;

import java.util.Locale;

/**
 * The user's language setting as the push channel needs it.
 */
public class SysUtil {

    /**
     * True when the device is not set to Chinese; the user is then not bound to the channel.
     */
    public static boolean isIgnoreChineseMode() {
        return !Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
