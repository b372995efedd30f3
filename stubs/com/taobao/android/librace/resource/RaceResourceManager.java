// Stand-in for the render engine SDK's resource downloader
// (com.taobao.android.librace.resource.RaceResourceManager). The stand-in engine draws nothing and
// needs no downloaded resources, so loading finishes at once.
package com.taobao.android.librace.resource;

import android.content.Context;

public class RaceResourceManager {

    public interface RaceDownLoaderListener {
        void onRaceDownLoaderFinish(boolean success, String msg);
    }

    public static void loadResources(Context context, RaceDownLoaderListener listener) {
        if (null != listener) {
            listener.onRaceDownLoaderFinish(true, "");
        }
    }
}
