/*
 * Gives editor callers camera queries and commands, each delegated to the CompositorContext passed
 * in at construction. The class keeps no camera state of its own. The CAMERA_STATE_ strings are
 * state names defined here, while getCameraState returns whatever string the context reports.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.tixel.api.android.camera.CameraClient;

public class CameraEditor implements IMediaEditor{
    public final static String CAMERA_STATE_CONFIGURE = "camera_state_configure";
    public final static String CAMERA_STATE_OPEN = "camera_state_open";
    public final static String CAMERA_STATE_PREVIEWSTART = "camera_state_previewStart";
    public final static String CAMERA_STATE_STOP = "camera_state_stop";
    /**
     * Must be non-null: no method checks it before use.
     */
    private CompositorContext compositorContext;
    public CameraEditor(CompositorContext compositorContext) {
        this.compositorContext = compositorContext;
    }

    public boolean hasFrontFacingCamera(){
        return compositorContext.hasFrontFacingCamera();
    }

    public boolean isFlashOn(){
        return compositorContext.isFlashOn();
    }

    public boolean isFlashLightEnable(){
        return  compositorContext.isFlashLightEnable();
    }

    public CameraClient getCameraClient(){
        return compositorContext.getCameraClient();
    }

    public void setFlashOn(boolean flashOn){
        compositorContext.setFlashOn(flashOn);
    }

    public void switchCamera(){
        compositorContext.switchCamera();
    }

    public int getCameraFacing(){
        return compositorContext.getCameraFacing();
    }

    public void setCameraFacing(int cameraFacing){
        compositorContext.setCameraFacing(cameraFacing);
    }

    public String getCameraState(){
        return compositorContext.getCameraState();
    }

    @Override
    public String getType() {
        return CameraEditor.class.getName();
    }

    /**
     * Nothing is buffered in this class, so commit has no work to do.
     */
    @Override
    public void commit() {

    }
}
