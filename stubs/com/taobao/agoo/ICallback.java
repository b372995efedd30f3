// Stand-in for the Agoo push SDK (com.taobao.agoo), which can't be had: registering needs its
// server, so it fails locally; aliases need a registration, so they fail too.
package com.taobao.agoo;

public abstract class ICallback {
    public abstract void onSuccess();

    public abstract void onFailure(String errCode, String errMsg);
}
