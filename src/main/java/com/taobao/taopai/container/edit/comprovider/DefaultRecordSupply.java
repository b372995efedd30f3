/*
 * Adapts a RecorderModelCompat, plus an optional Composition0 and a Project, to the recording
 * supply. Read-only queries go through recorderModel.getRecorderModel(), while actions such as
 * switching camera, mode, ratio or flash go through the compat wrapper itself. Track changes
 * become notifyContentChanged calls on the composition, each paired with the project captured at
 * construction.
 */
package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.container.record.RecorderModelCompat;
import com.taobao.taopai.stage.Compositor;
import com.taobao.tixel.api.android.camera.CameraClient;

import java.util.ArrayList;

public class DefaultRecordSupply extends AbstractRecordSupply {
    /**
     * Methods that use it dereference it without a null check, so it has to be non-null.
     */
    RecorderModelCompat recorderModel;
    /**
     * May be null. The track-change methods check it and do nothing in that case.
     */
    Composition0 composition;
    /**
     * Passed with every composition notification; nothing in this class replaces it.
     */
    Project project;

    /**
     * The compositor is cast to Composition0, so any other Compositor implementation fails here
     * with ClassCastException. A null compositor passes the cast and leaves composition null.
     */
    public DefaultRecordSupply(RecorderModelCompat model, Compositor compositor, Project project) {
        recorderModel = model;
        this.composition = (Composition0) compositor;
        this.project = project;
    }

    /**
     * Returns the recorder wrapper, not the compositor passed to the constructor.
     */
    @Override
    public Object getComposotor() {
        return recorderModel;
    }

    @Override
    public CameraClient getCameraClient() {
        return recorderModel.getCameraClient();
    }

    @Override
    public boolean isRecording() {
        return recorderModel.getRecorderModel().isRecording();
    }

    @Override
    public boolean isFlashOn() {
        return recorderModel.getRecorderModel().isGridEnabled();
    }

    @Override
    public String getRecordState() {
        return recorderModel.getRecorderModel().getRecordState();
    }

    @Override
    public int getRecordClipCount() {
        return recorderModel.getRecorderModel().getClipCount();
    }

    @Override
    public int getRecordSpeed() {
        return recorderModel.getRecorderModel().getSpeedLevel();
    }

    @Override
    public void setRecordSpeed(int speed) {
        recorderModel.getRecorderModel().setSpeedLevel(speed);
    }

    @Override
    public int getCameraFacing() {
        return recorderModel.getRecorderModel().getCameraFacing();
    }

    /**
     * The value, possibly null, is handed unchanged to setRecordQuality.
     */
    @Override
    public void setMaxRecordTime(Integer maxRecordTime) {
        recorderModel.setRecordQuality(maxRecordTime);
    }

    @Override
    public void setMusicPlayingInPreview(boolean isPlaying){
        recorderModel.getRecorderModel().setMusicPlayingInPreview(isPlaying);
    }

    /**
     * Setting the facing goes through the wrapper's switchCamera(facing), while getCameraFacing
     * reads the value back from the inner recorder model.
     */
    @Override
    public void setCameraFacing(int facing) {
        recorderModel.switchCamera(facing);
    }

    @Override
    public void addRecordClip(String path) {
        recorderModel.onVideoAdded(path);
    }

    // Content-change flags passed to the compositor: 1 filter, 2 beauty, 4 beauty shape, 8 sticker.
    @Override
    public void filterTrackChange() {
        if (composition != null) {
            composition.notifyContentChanged(project, 1);
        }
    }

    /**
     * No flag is sent to the composition for effect changes.
     */
    @Override
    public void effectTrackChange() {

    }

    @Override
    public void beautyTrackChange() {
        // With a null composition the change is dropped rather than failing. The same holds for
        // beautyShapeTrackChange.
        if (composition != null) {
            composition.notifyContentChanged(project, 2);
        }
    }

    @Override
    public void stickerTrackChange() {
        if (composition != null) {
            composition.notifyContentChanged(project, 8);
        }
    }

    @Override
    public void beautyShapeTrackChange() {
        if (composition != null) {
            composition.notifyContentChanged(project, 4);
        }
    }

    @Override
    public void muteMuiscPreview(boolean mute) {
        recorderModel.getRecorderModel().setMusicMuted(mute);
    }

    @Override
    public void setRecordMode(String recordMode) {
        recorderModel.switchRecordMode(recordMode);
    }

    @Override
    public void deleteLastRecordClip() {
        recorderModel.commitClips();
    }

    @Override
    public void deleteAllRecordClip() {
        recorderModel.clearClips();
    }

    @Override
    public boolean hasFrontFacingCamera() {
        return recorderModel.getRecorderModel().hasFrontFacingCamera();
    }

    @Override
    public void setTimerOn(boolean b) {
        recorderModel.setSoundEnabled(b);
    }


    @Override
    public String getRecordMode() {
        return recorderModel.getRecorderModel().getRecordMode();
    }

    @Override
    public void resetSetting() {
        recorderModel.applyParams();
    }

    @Override
    public void setSupportRatios(ArrayList<Integer> ratios) {
        recorderModel.setVideoRatios(ratios);
    }

    @Override
    public int getNextRatio() {
        return recorderModel.getRecorderModel().getNextAspectRatio();
    }

    @Override
    public int getCurrentRatio() {
        return recorderModel.getRecorderModel().getAspectRatio();
    }

    @Override
    public void setVideoRatio(int ratio) {
        recorderModel.setAspectRatio(ratio);
    }

    @Override
    public boolean isFlashLightEnable() {
        return recorderModel.getRecorderModel().isFlashLightEnable();
    }

    @Override
    public void setFlashOn(boolean on) {
        recorderModel.setFlashlight(on);
    }

    @Override
    public String getCameraState() {
        return recorderModel.getRecorderModel().getCameraState();
    }

    /**
     * Uses resetFacing on the wrapper and takes no facing value, unlike setCameraFacing, which
     * passes an explicit facing.
     */
    @Override
    public void switchCamera() {
        recorderModel.resetFacing();
    }

    @Override
    public boolean isAspectRatioModeLocked() {
        return recorderModel.getRecorderModel().isAspectRatioModeLocked();
    }

    /**
     * The seek value is handed unchanged to syncMusicDuration on the wrapper.
     */
    @Override
    public void setRecordMusicSeekTo(int seek) {
        recorderModel.syncMusicDuration(seek);
    }

    /**
     * The state string is interpreted by the wrapper's handleCaptureState; nothing here validates
     * it.
     */
    @Override
    public void setRecordState(String state) {
        recorderModel.handleCaptureState(state);
    }
}
