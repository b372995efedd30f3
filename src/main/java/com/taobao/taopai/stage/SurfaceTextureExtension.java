/*
 * Feeds frames from a SurfaceTexture into the extension host and turns each frame's timestamp into
 * a schedule. The constructor gives the SurfaceTextureHolder a description consumer whose updates
 * are posted to the host's command queue. onCreate builds a SurfaceTextureImageHost on that queue,
 * installs it as the device image host and binds its SurfaceTexture to the holder; onDestroy
 * undoes those three steps. The image host calls back through onReadyStateChanged when a frame is
 * latched, and onStop acknowledges that frame and dispatches any frame that arrived meanwhile.
 */
package com.taobao.taopai.stage;

import android.view.SurfaceHolder;

import com.taobao.taopai.graphics.SurfaceTextureHolder;
import com.taobao.taopai.media.ImageDescription;

public class SurfaceTextureExtension extends AbstractExtension implements OnReadyStateChangedCallback {

    private static final String TAG = "SurfaceTextureXT";

    /**
     * Sentinel written into baseTimestamp once a base has been used, so the offset stays fixed
     * until queueBaseTimestamp supplies a new base.
     */
    public static final long NO_TIMESTAMP = Long.MAX_VALUE;

    protected final ExtensionHost extensionHost;

    private final SurfaceTextureHolder textureHolder;

    private SurfaceTextureImageHost imageHost;

    private int displayRotation;

    /**
     * Starts at 0 rather than NO_TIMESTAMP, so the first dispatched frame also sets the offset and
     * gets a gain of 0.
     */
    private long baseTimestamp = 0;

    private long timestampOffset = 0;

    private final ScheduleData scheduleData = new ScheduleData();

    public SurfaceTextureExtension(ExtensionHost host) {
        this.extensionHost = host;
        textureHolder = new SurfaceTextureHolder();
        textureHolder.setImageDescriptorConsumer(this::onDescription);
    }

    final void onDescription(ImageDescription description) {
        postDescription(description);
    }

    private void postDescription(ImageDescription description) {
        extensionHost.getCommandQueue().post(() -> applyDescription(description));
    }

    final void applyDescription(ImageDescription imageDescription) {
        // The description's pixelFormat value is what is used as the rotation here.
        setDisplayRotation(imageDescription.pixelFormat);
    }

    public SurfaceHolder getSurfaceHolder() {
        return textureHolder;
    }

    @Override
    protected void onCreate() {
        imageHost = new SurfaceTextureImageHost(extensionHost.getCommandQueue(), this);
        imageHost.setDisplayRotation(displayRotation);
        extensionHost.setDeviceImageHost(imageHost);

        textureHolder.setSurfaceTexture(imageHost.getSurfaceTexture());
    }

    @Override
    protected void onStop(){
        // consume the presented frame; dispatch the next one if it is already available
        imageHost.consumeFrame();
        if(!imageHost.isReady()){
            return;
        }
        dispatchFrame();
    }

    @Override
    protected void onDestroy(){
        textureHolder.setSurfaceTexture(null);
        extensionHost.setDeviceImageHost((DeviceImageHost)null);
        imageHost.release();
        imageHost = null;
    }

    private void dispatchFrame() {
        long frameTimestamp = imageHost.getTimestamp();
        // Example: with a pending base of 1000000000 and a frame at 7000000000, the offset becomes
        // 6000000000 and the base is cleared. Later frames reuse that offset.
        if(NO_TIMESTAMP != baseTimestamp){
            timestampOffset = frameTimestamp - baseTimestamp;
            baseTimestamp = NO_TIMESTAMP;
        }
        scheduleData.timestamp = frameTimestamp;
        // Elapsed seconds relative to the offset. With an offset of 6000000000, a frame at
        // 7500000000 gives a gain of 1.5.
        scheduleData.gain = (frameTimestamp - timestampOffset)/1000000000f;
        extensionHost.submitSchedule(scheduleData);
    }

    public long getTimestampOffset(){
        return timestampOffset;
    }

    /**
     * Posted to the command queue, so the base applies to the first frame dispatched after that
     * task runs.
     */
    public void queueBaseTimestamp(long timestamp){
        extensionHost.getCommandQueue().post(() -> applyBaseTimestamp(timestamp));
    }

    final void applyBaseTimestamp(long timestamp) {
        setBaseTimestamp(timestamp);
    }

    private void setBaseTimestamp(long base){
        this.baseTimestamp  = base;
    }

    private void setDisplayRotation(int displayRotation){
        // Kept in the field so an image host created later in onCreate receives it; forwarded at
        // once if the host already exists.
        this.displayRotation = displayRotation;
        if(null != imageHost){
            imageHost.setDisplayRotation(displayRotation);
        }
    }

    @Override
    public void onReadyStateChanged(Object host) {
        if(!imageHost.isReady()){
            return;
        }
        // A prepared host is asked to refresh instead of receiving a schedule directly; otherwise
        // this frame's schedule is submitted.
        if (extensionHost.isPrepared()) {
            extensionHost.refresh();
            return;
        }

        dispatchFrame();
    }
}
