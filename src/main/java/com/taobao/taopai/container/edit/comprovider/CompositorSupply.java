/*
 * The three abstract bases carry ProviderCondition marks for video, record and image and take
 * neutral bodies from AbstractCompositorSupply. An implementation that extends one of them only
 * writes the calls its compositor serves plus those left abstract there.
 */
package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.api.android.camera.CameraClient;

import java.util.ArrayList;

/**
 * What an editor asks of the compositor behind a session: the video player, the recorder or the
 * image pages. A supply that does not serve a call answers with a neutral value.
 */
public interface CompositorSupply {

    /**
     * Typed as Object, so a caller has to cast it to the compositor class it expects for this
     * supply's condition.
     */
    Object getComposotor();

    /**
     * The record base answers 0 for any mask.
     */
    int maskCompare(int mask);

    void play(boolean looping);

    void filterTrackChange();

    void effectTrackChange();

    void beautyTrackChange();

    void primaryAudioTrackChange();

    void audioTrackChange();

    void stickerTrackChange();

    void textTrackChange();

    void videoCut();

    void beautyShapeTrackChange();

    /**
     * Pages are counted by getImageSize and addressed by an int index in setImagePath and
     * getImagePath.
     */
    int getImageSize();

    void setImagePath(int page, String path);

    void getMergeBitmap(int quality, ImageMergeCallback imageMergeCallback);

    CameraClient getCameraClient();

    int getCurrentImagePage();

    String getRecordMode();

    void resetSetting();

    void setSupportRatios(ArrayList<Integer> ratios);

    int getNextRatio();

    int getCurrentRatio();

    void setVideoRatio(int ratio);

    boolean isFlashLightEnable();

    void setFlashOn(boolean on);

    boolean isFlashOn();

    void setTimerOn(boolean on);

    String getCameraState();

    void switchCamera();

    boolean isAspectRatioModeLocked();

    boolean hasFrontFacingCamera();

    String getCurrentImageState();

    String getImagePath(int index);

    String getRecordState();

    boolean isRecording();

    void setRecordMusicSeekTo(int seek);

    int getRecordClipCount();

    void setRecordState(String state);

    int getImageHeight();

    int getImageWidth();

    int getRecordSpeed();

    void setRecordSpeed(int speed);

    int getCameraFacing();

    void setCameraFacing(int facing);

    void deleteAllRecordClip();

    /**
     * Boxed, so callers may pass null; an implementation that unboxes it has to check first.
     */
    void setMaxRecordTime(Integer maxRecordTime);

    void addRecordClip(String path);

    void setMusicPlayingInPreview(boolean isPlaying);

    void muteMuiscPreview(boolean mute);

    void setRecordMode(String mode);

    void deleteLastRecordClip();

    /**
     * Gets the whole Project rather than one changed track.
     */
    void dataOperationChange(Project project);
}
