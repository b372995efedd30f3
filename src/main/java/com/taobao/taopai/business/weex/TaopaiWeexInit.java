package com.taobao.taopai.business.weex;

import android.app.Application;

import com.idlefish.blink.ExecInit;
import com.taobao.taopai.logging.Log;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

/**
 * Registers the media module's Weex module and its upload progress component, which the upload
 * manager and question pages use.
 */
public class TaopaiWeexInit {

    private static final String TAG = "TaopaiWeexInit";

    public static final String MODULE_NAME = "taopai";
    public static final String UPLOAD_PROGRESS_COMPONENT = "tp-upload-progress";

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv"}, phase = "interactive")
    public static void init(Application application) {
        try {
            WXSDKEngine.registerModule(MODULE_NAME, TaopaiWeexModule.class);
            WXSDKEngine.registerComponent(UPLOAD_PROGRESS_COMPONENT, TaopaiWeexUploadProgressView.class);
        } catch (WXException e) {
            Log.e(TAG, "failed to register", e);
        }
    }
}
