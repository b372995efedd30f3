// Stand-in for the WindVane H5 container SDK, which can't be had: the manager of
// offline package apps, started with the context and its switches.
package android.taobao.windvane.packageapp;

import android.content.Context;

public class WVPackageAppManager {

    private static final WVPackageAppManager INSTANCE = new WVPackageAppManager();

    private volatile Context mContext;
    private volatile boolean mZCacheEnabled = true;

    public static WVPackageAppManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean initNow) {
        init(context, initNow, true);
    }

    public void init(Context context, boolean initNow, boolean zcache) {
        mContext = context;
        mZCacheEnabled = zcache;
    }
}
