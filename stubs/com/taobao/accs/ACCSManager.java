// Stand-in for the ACCS push channel SDK (com.taobao.accs), which can't be had: no connection is
// made, so the channel never reports the app bound; a user bind is answered locally.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    static volatile String appKey;
    static volatile int env;

    public static void setAppkey(Context context, String key, int environment) {
        appKey = key;
        env = environment;
    }
}
