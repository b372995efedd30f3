// Stand-in for the ACCS push SDK's ForeBackManager (com.taobao.accs.utl): the push channel's
// foreground/background watcher. The push channel here is a stand-in, so it only keeps the app.
package com.taobao.accs.utl;

import android.app.Application;

public class ForeBackManager {

    private static final ForeBackManager INSTANCE = new ForeBackManager();

    private Application mApp;

    public static ForeBackManager getManager() {
        return INSTANCE;
    }

    public synchronized void initialize(Application app) {
        mApp = app;
    }
}
