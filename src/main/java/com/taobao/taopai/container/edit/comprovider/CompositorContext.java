/*
 * Forwards every CompositorSupply call to one replaceable delegate, so callers can hold a single
 * object while the concrete supply behind it is swapped, such as DefaultImageSupply,
 * DefaultRecordSupply or DefaultVideoSupply. setDelegate installs the delegate and reads the
 * ProviderCondition annotation on its class, and getCondition exposes the result. setDelegate must
 * run before any forwarded call, because the delegate field starts out pointing at this object
 * itself.
 */
package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.api.android.camera.CameraClient;

import java.util.ArrayList;

public class CompositorContext implements CompositorSupply {
    /**
     * Starts as this object. Every override below reads it, so it has to be replaced through
     * setDelegate before use.
     */
    CompositorSupply delegate = this;
    /**
     * Set only by setDelegate, and only when the delegate's class carries ProviderCondition; null
     * until then.
     */
    ProviderCondition.Condition condition;

    /**
     * Returns the condition from the most recent annotated delegate. Installing a delegate without
     * the annotation does not clear it, so an earlier value stays.
     */
    public ProviderCondition.Condition getCondition() {
        return condition;
    }

    // Takes the condition from the delegate's ProviderCondition annotation, if it has one.
    public void setDelegate(CompositorSupply delegate) {
        this.delegate = delegate;
        // Uses the runtime class of the delegate rather than the declared CompositorSupply type,
        // so the annotation is looked up on the concrete implementation.
        Class<?> aClass = delegate.getClass();
        if (!aClass.isAnnotationPresent(ProviderCondition.class)) {
            return;
        }
        ProviderCondition annotation = aClass.getAnnotation(ProviderCondition.class);
        condition = annotation.conditon();
    }

    /**
     * This override and each one after it pass their arguments through to delegate unchanged and
     * return its result as is; the context keeps no state of its own beyond its two fields.
     */
    @Override
    public Object getComposotor() {
        return delegate.getComposotor();
    }

    /**
     * The meaning of the result is up to the delegate: DefaultImageSupply returns 0 for any mask,
     * while DefaultVideoSupply returns the bits shared between mask and the player's shared mask.
     */
    @Override
    public int maskCompare(int mask) {
        return delegate.maskCompare(mask);
    }

    /**
     * DefaultVideoSupply is the only supply in this package that overrides play; for the others
     * the call lands in their inherited implementation.
     */
    @Override
    public void play(boolean looping) {
        delegate.play(looping);
    }

    @Override
    public void filterTrackChange() {
        delegate.filterTrackChange();
    }

    @Override
    public void effectTrackChange() {
        delegate.effectTrackChange();
    }

    @Override
    public void beautyTrackChange() {
        delegate.beautyTrackChange();
    }

    @Override
    public void primaryAudioTrackChange() {
        delegate.primaryAudioTrackChange();
    }

    @Override
    public void audioTrackChange() {
        delegate.audioTrackChange();
    }

    @Override
    public void stickerTrackChange() {
        delegate.stickerTrackChange();
    }

    @Override
    public void textTrackChange() {
        delegate.textTrackChange();
    }

    @Override
    public void videoCut() {
        delegate.videoCut();
    }

    @Override
    public void beautyShapeTrackChange() {
        delegate.beautyShapeTrackChange();
    }

    @Override
    public int getImageSize() {
        return delegate.getImageSize();
    }

    @Override
    public void setImagePath(int page, String path) {
        delegate.setImagePath(page, path);
    }

    /**
     * The merged bitmap is not returned here; it arrives through imageMergeCallback. For example,
     * DefaultImageSupply hands both arguments to its ImageEditCompat.
     */
    @Override
    public void getMergeBitmap(int quality, ImageMergeCallback imageMergeCallback) {
        delegate.getMergeBitmap(quality, imageMergeCallback);
    }

    @Override
    public CameraClient getCameraClient() {
        return delegate.getCameraClient();
    }

    @Override
    public int getCurrentImagePage() {
        return delegate.getCurrentImagePage();
    }

    @Override
    public String getRecordMode() {
        return delegate.getRecordMode();
    }

    @Override
    public void resetSetting() {
        delegate.resetSetting();
    }

    @Override
    public void setSupportRatios(ArrayList<Integer> ratios) {
        delegate.setSupportRatios(ratios);
    }

    @Override
    public int getNextRatio() {
        return delegate.getNextRatio();
    }

    @Override
    public int getCurrentRatio() {
        return delegate.getCurrentRatio();
    }

    @Override
    public void setVideoRatio(int ratio) {
        delegate.setVideoRatio(ratio);
    }

    @Override
    public boolean isFlashLightEnable() {
        return delegate.isFlashLightEnable();
    }

    @Override
    public void setFlashOn(boolean on) {
        delegate.setFlashOn(on);
    }

    @Override
    public boolean isFlashOn() {
        return delegate.isFlashOn();
    }

    @Override
    public void setTimerOn(boolean on) {
        delegate.setTimerOn(on);
    }

    @Override
    public String getCameraState() {
        return delegate.getCameraState();
    }

    @Override
    public void switchCamera() {
        delegate.switchCamera();
    }

    @Override
    public boolean isAspectRatioModeLocked() {
        return delegate.isAspectRatioModeLocked();
    }

    @Override
    public boolean hasFrontFacingCamera() {
        return delegate.hasFrontFacingCamera();
    }

    @Override
    public String getCurrentImageState() {
        return delegate.getCurrentImageState();
    }

    @Override
    public String getImagePath(int index) {
        return delegate.getImagePath(index);
    }

    @Override
    public String getRecordState() {
        return delegate.getRecordState();
    }

    @Override
    public boolean isRecording() {
        return delegate.isRecording();
    }

    @Override
    public void setRecordMusicSeekTo(int seek) {
        delegate.setRecordMusicSeekTo(seek);
    }

    @Override
    public int getRecordClipCount() {
        return delegate.getRecordClipCount();
    }

    @Override
    public void setRecordState(String state) {
        delegate.setRecordState(state);
    }

    @Override
    public int getImageHeight() {
        return delegate.getImageHeight();
    }

    @Override
    public int getImageWidth() {
        return delegate.getImageWidth();
    }

    @Override
    public int getRecordSpeed() {
        return delegate.getRecordSpeed();
    }

    @Override
    public void setRecordSpeed(int speed) {
        delegate.setRecordSpeed(speed);
    }

    @Override
    public int getCameraFacing() {
        return delegate.getCameraFacing();
    }

    @Override
    public void setCameraFacing(int facing) {
        delegate.setCameraFacing(facing);
    }

    @Override
    public void deleteAllRecordClip() {
        delegate.deleteAllRecordClip();
    }

    /**
     * maxRecordTime is a boxed Integer and may be null. It reaches the delegate as given, and
     * DefaultRecordSupply passes it on to setRecordQuality.
     */
    @Override
    public void setMaxRecordTime(Integer maxRecordTime) {
        delegate.setMaxRecordTime(maxRecordTime);
    }

    @Override
    public void addRecordClip(String path) {
        delegate.addRecordClip(path);
    }

    @Override
    public void setMusicPlayingInPreview(boolean isPlaying) {
        delegate.setMusicPlayingInPreview(isPlaying);
    }

    @Override
    public void muteMuiscPreview(boolean mute) {
        delegate.muteMuiscPreview(mute);
    }

    @Override
    public void setRecordMode(String mode) {
        delegate.setRecordMode(mode);
    }

    @Override
    public void deleteLastRecordClip() {
        delegate.deleteLastRecordClip();
    }

    /**
     * With DefaultVideoSupply the project is set on the player, while DefaultImageSupply ignores
     * it.
     */
    @Override
    public void dataOperationChange(Project project) {
        delegate.dataOperationChange(project);
    }
}
