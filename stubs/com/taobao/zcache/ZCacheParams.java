// Stand-in for the ZCache offline-package SDK, which can't be had: what it is started with.
package com.taobao.zcache;

import android.content.Context;

public class ZCacheParams {
    public String SU;
    public String appKey;
    public String appVersion;
    public Context context;
}
