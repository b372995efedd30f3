// Stand-in for UT's UTDevice (com.ut.device): the device id (utdid), the same one UTUtdid makes once per
// install and keeps in the app's preferences.
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.device.UTUtdid;

public class UTDevice {

    public static String getUtdid(Context context) {
        return UTUtdid.instance(context).getValue();
    }
}
