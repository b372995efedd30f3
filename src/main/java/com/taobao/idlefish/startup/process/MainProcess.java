/*
 * Main-process startup, bracketed by start and end boot marks: Flutter is initialised when
 * FlutterUtils allows it, FishRecovery is set up, FishBlink is prepared only once the application
 * reports it is authorized, and a debug-only request redirect is loaded.
 */
package com.taobao.idlefish.startup.process;

import android.app.Application;

import com.taobao.android.remoteobject.easy.debug.DebugMtopRedirect;
import com.taobao.flutterchannplugin.FlutterUtils;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.recovery.FishRecovery;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import io.flutter.view.FlutterMain;

public class MainProcess extends FishProcess {
    MainProcess(Application app, String name) {
        super(app, name);
    }

    @Override
    protected void onCreate() {
        Log.e("MainProcess", "testerxxxx=>main process start");

        TaoBaoApplication.bootMark("MainProcess_onCreate-START");

        if(FlutterUtils.shouldInitFlutter()) {
            FlutterMain.startInitialization(mApp);
            FlutterUtils.initFlutter(mApp.getApplicationContext());
        }

        FishRecovery.init(mApp);

        // The cast requires the Application to be a TaoBaoApplication, otherwise a
        // ClassCastException is thrown here.
        if(((TaoBaoApplication) getApplication()).authorized()) {
            FishBlink.prepare(mApp, mName);
        }

        if(XModuleCenter.isDebug()) {
            DebugMtopRedirect.loadQueryAuto();
        }

        TaoBaoApplication.bootMark("MainProcess_onCreate-END");
    }
}
