// Stand-in for the Agoo SDK's vendor push registrar (org.android.agoo.huawei), whose vendor service
// can't be had here: registering only records that it was asked.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    static volatile boolean registered;

    public static void register(Context context) {
        registered = true;
    }
}
