/*
 * Gives each CompositorSupply call that needs no compositor-specific work an empty body or a zero,
 * false or null answer. The image, record and video bases therefore only add what their compositor
 * does. Left abstract here are getComposotor, maskCompare and the filter, effect, beauty, beauty
 * shape, sticker and text track changes, so every concrete supply must write those itself; the
 * record base covers maskCompare and textTrackChange.
 */
package com.taobao.taopai.container.edit.comprovider;

import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.api.android.camera.CameraClient;

import java.util.ArrayList;

/**
 * The neutral answers the abstract supplies share: each concrete supply overrides the calls its
 * compositor serves.
 */
public abstract class AbstractCompositorSupply implements CompositorSupply {

    @Override
    public void play(boolean looping) {
    }

    @Override
    public void primaryAudioTrackChange() {
    }

    @Override
    public void audioTrackChange() {
    }

    @Override
    public void videoCut() {
    }

    /**
     * Answers zero pages, and getImagePath below answers null for any index unless a subclass
     * overrides both.
     */
    @Override
    public int getImageSize() {
        return 0;
    }

    @Override
    public void setImagePath(int page, String path) {
    }

    @Override
    public void getMergeBitmap(int quality, ImageMergeCallback imageMergeCallback) {
    }

    /**
     * Null unless overridden, so a caller that may hold a video or image supply has to check
     * before using the client.
     */
    @Override
    public CameraClient getCameraClient() {
        return null;
    }

    @Override
    public int getCurrentImagePage() {
        return 0;
    }

    /**
     * String states here are null rather than empty, so comparing them needs a null-safe equals.
     */
    @Override
    public String getRecordMode() {
        return null;
    }

    @Override
    public void resetSetting() {
    }

    @Override
    public void setSupportRatios(ArrayList<Integer> ratios) {
    }

    /**
     * Answers the same 0 as getCurrentRatio, so a supply that does not override both never moves
     * to another ratio.
     */
    @Override
    public int getNextRatio() {
        return 0;
    }

    @Override
    public int getCurrentRatio() {
        return 0;
    }

    @Override
    public void setVideoRatio(int ratio) {
    }

    /**
     * Flash answers are false and setFlashOn is ignored, so a flash toggle on a supply without a
     * camera stays off.
     */
    @Override
    public boolean isFlashLightEnable() {
        return false;
    }

    @Override
    public void setFlashOn(boolean on) {
    }

    @Override
    public boolean isFlashOn() {
        return false;
    }

    @Override
    public void setTimerOn(boolean on) {
    }

    @Override
    public String getCameraState() {
        return null;
    }

    @Override
    public void switchCamera() {
    }

    @Override
    public boolean isAspectRatioModeLocked() {
        return false;
    }

    @Override
    public boolean hasFrontFacingCamera() {
        return false;
    }

    @Override
    public String getCurrentImageState() {
        return null;
    }

    @Override
    public String getImagePath(int index) {
        return null;
    }

    @Override
    public String getRecordState() {
        return null;
    }

    /**
     * False together with a clip count of 0, so a supply without a recorder always looks idle and
     * empty.
     */
    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public void setRecordMusicSeekTo(int seek) {
    }

    @Override
    public int getRecordClipCount() {
        return 0;
    }

    @Override
    public void setRecordState(String state) {
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public int getImageWidth() {
        return 0;
    }

    @Override
    public int getRecordSpeed() {
        return 0;
    }

    @Override
    public void setRecordSpeed(int speed) {
    }

    @Override
    public int getCameraFacing() {
        return 0;
    }

    @Override
    public void setCameraFacing(int facing) {
    }

    @Override
    public void deleteAllRecordClip() {
    }

    /**
     * Takes a boxed Integer that the base ignores, so null is harmless here; an override that
     * unboxes it throws on null.
     */
    @Override
    public void setMaxRecordTime(Integer maxRecordTime) {
    }

    @Override
    public void addRecordClip(String path) {
    }

    @Override
    public void setMusicPlayingInPreview(boolean isPlaying) {
    }

    @Override
    public void muteMuiscPreview(boolean mute) {
    }

    @Override
    public void setRecordMode(String mode) {
    }

    @Override
    public void deleteLastRecordClip() {
    }

    /**
     * The project is ignored here; only supplies that redraw from project data override this.
     */
    @Override
    public void dataOperationChange(Project project) {
    }
}
