// Stand-in for the WindVane H5 container SDK, which can't be had: the manager of its
// remote configs, started with the app's context.
package android.taobao.windvane.extra.config;

import android.content.Context;

public class TBConfigManager {

    private static final TBConfigManager INSTANCE = new TBConfigManager();

    private volatile Context mContext;

    public static TBConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
    }
}
