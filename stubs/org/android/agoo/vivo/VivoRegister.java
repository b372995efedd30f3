// Stand-in for the Agoo SDK's vendor push registrar (org.android.agoo.vivo), whose vendor service
// can't be had here: registering only records that it was asked.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {
    static volatile boolean registered;

    public static void register(Context context) {
        registered = true;
    }
}
