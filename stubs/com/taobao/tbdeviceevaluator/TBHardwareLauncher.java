// Stand-in for the device evaluator SDK, which can't be had: init keeps the context it rates the
// device from.
package com.taobao.tbdeviceevaluator;

import android.content.Context;

public class TBHardwareLauncher {

    private Context mContext;

    public void init(Context context, Object options) {
        mContext = context;
    }
}
