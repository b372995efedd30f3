// Stand-in for the AliNN kit SDK (com.taobao.android.alinnkit), which can't be had: told how
// loading a net went.
package com.taobao.android.alinnkit.intf;

import com.taobao.android.alinnkit.net.AliNNKitBaseNet;

public interface NetPreparedListener<T extends AliNNKitBaseNet> {

    void onProgressUpdate(int progress);

    void onSucceeded(AliNNKitBaseNet net);

    void onFailed(Throwable t);
}
