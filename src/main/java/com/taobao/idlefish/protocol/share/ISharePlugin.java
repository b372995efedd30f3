/*
 * Plug-in for one share target that reports its info, availability and exclusivity, and performs
 * the share with a callback.
 */
package com.taobao.idlefish.protocol.share;

import android.content.Context;

public interface ISharePlugin {
    public boolean isExclusively();
    public boolean isAppSupport(Context context);
    public SharePluginInfo getSharePluginInfo();
    public boolean isEnable();
    public void share(ShareInfo shareInfo, Context context, IShareCallback callback);
}
