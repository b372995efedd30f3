// Stand-in for the Agoo SDK's vendor push registrar (org.android.agoo.gcm), whose vendor service
// can't be had here: registering only records that it was asked.
package org.android.agoo.gcm;

import android.content.Context;

public class GcmRegister {
    static volatile boolean registered;

    public static void register(Context context, String sendId, String appId) {
        registered = true;
    }
}
