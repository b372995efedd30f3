// Stand-in for the Agoo SDK's vendor push registrar (org.android.agoo.oppo), whose vendor service
// can't be had here: registering only records that it was asked.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    static volatile boolean registered;

    public static void register(Context context, String appKey, String appSecret) {
        registered = true;
    }
}
