// Stand-in for the Agoo SDK's vendor push registrar (org.android.agoo.mezu), whose vendor service
// can't be had here: registering only records that it was asked.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    static volatile boolean registered;

    public static void register(Context context, String appId, String appKey) {
        registered = true;
    }
}
