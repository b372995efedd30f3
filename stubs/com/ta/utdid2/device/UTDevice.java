// Stand-in for the utdid SDK's UTDevice (com.ta.utdid2.device): the device's utdid, the one UTUtdid keeps.
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {
    public static String getUtdid(Context context) {
        return UTUtdid.instance(context).getValue();
    }
}
