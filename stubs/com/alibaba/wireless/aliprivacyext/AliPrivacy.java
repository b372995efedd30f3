// Stand-in for the AliPrivacy SDK, which can't be had: init keeps the application whose
// privacy-sensitive calls it watches.
package com.alibaba.wireless.aliprivacyext;

import android.content.Context;

public class AliPrivacy {

    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
