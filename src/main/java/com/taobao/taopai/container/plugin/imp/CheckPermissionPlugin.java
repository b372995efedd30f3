/*
 * Recorder plugin that requests runtime permissions for the current record mode and sets the audio
 * capture device's permission flag to match the mode. It never calls back.
 */
package com.taobao.taopai.container.plugin.imp;

import android.app.Activity;

import com.taobao.taopai.business.util.PermissionUtil;

public class CheckPermissionPlugin extends AbstractRecordPlugin {

    private void checkPermissions(String data){
        // The data must be a non-null String. "record_mode_video" requests full media permissions;
        // any other value requests only storage and camera.
        if(data.equals("record_mode_video")) {
            PermissionUtil.requestFullMediaPermissions((Activity) mContext.get());
            // The flag is set as soon as the request call returns, not from the user's answer.
            recorderModel.getAudioCaptureDevice().setPermissionGranted(true);
        } else {
            PermissionUtil.requestStorageCameraPermissions((Activity) mContext.get());
            recorderModel.getAudioCaptureDevice().setPermissionGranted(false);
        }
    }

    @Override
    public void excute(Object data, PluginCallback callback) {
        checkPermissions((String) data);
    }

    @Override
    public String getName() {
        return PLUGIN_CHECKPERMISION;
    }
}
