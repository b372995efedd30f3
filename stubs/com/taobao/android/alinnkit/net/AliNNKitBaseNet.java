// Stand-in for the AliNN kit SDK (com.taobao.android.alinnkit), which can't be had: base of the
// loaded nets.
package com.taobao.android.alinnkit.net;

public abstract class AliNNKitBaseNet {

    private volatile boolean released;

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
