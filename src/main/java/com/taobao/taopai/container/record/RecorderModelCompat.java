/*
 * Wraps a RecorderModel together with the camera client, session client, clip manager and music
 * player, so record-screen commands arrive here as simple calls. Each setter updates the model
 * and, where needed, pushes the new value to the camera or session. Clip changes are reported as
 * states through CustomModuleManager.updateState. Paster loading unzips the asset and attaches the
 * result to the model's project, recording the paster id only once a file arrives. Capture start,
 * pause and completion are forwarded to a RecorderModelOperation when one has been set.
 */
package com.taobao.taopai.container.record;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.ali.alihadeviceevaluator.AliHAHardware;
import com.taobao.taopai.api.assets.AssetDescriptor;
import com.taobao.taopai.business.bean.record.VideoRatio;
import com.taobao.taopai.business.beautysticker.JsonParse;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.UgcExtraUtils;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.social.SocialRecordTracker;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.v1.AudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class RecorderModelCompat {
    private RecorderModel recorderModel;
    private TaopaiParams mParams;
    private CameraClient cameraClient;
    private SessionClient sessionClient;
    private TPClipManager mClipManager;
    private CustomModuleManager mCustomModuleManager;
    private MusicPlayerManager mMusicManager;
    private String mPasterId;
    public RecorderModelCompat(TaopaiParams params, RecorderModel recorderModel, CameraClient cameraClient, SessionClient sessionClient,
                               TPClipManager clipManager, MusicPlayerManager musicPlayerManager, CustomModuleManager customModuleManager){
        this.mParams = params;
        this.recorderModel = recorderModel;
        this.cameraClient = cameraClient;
        this.sessionClient = sessionClient;
        this.mClipManager= clipManager;
        this.mMusicManager = musicPlayerManager;
        this.mCustomModuleManager = customModuleManager;
    }

    /**
     * Decides the unzip flag for pasters. The result is true only when the configured flag parses
     * as true, the configured score parses as an int, and the local deviceLevel is nonzero and not
     * above that score. For example, score 2 with local level 1 gives true, while local level 3 or
     * 0 gives false. Any parse failure or other throwable yields false.
     */
    private boolean checkDeviceLevel() {
        try {
            String canUseSpeedGear = OrangeUtil.getCanUseSpeedGear();
            String deviceScore = OrangeUtil.getDeviceScore();
            if (TextUtils.isEmpty(canUseSpeedGear)) {
                return false;
            }
            boolean canRecorderDevice = Boolean.parseBoolean(canUseSpeedGear);
            if (! canRecorderDevice) {
                return false;
            }
            if (TextUtils.isEmpty(deviceScore)) {
                return  false;
            }
            int score = Integer.parseInt(deviceScore);
            AliHAHardware aliHaHardware = AliHAHardware.getInstance();
            AliHAHardware.MemoryInfo memoryInfo = aliHaHardware.getMemoryInfo();
            int cloudScore  =  score;
            int localScore  =  memoryInfo.deviceLevel;
            if ( localScore <= cloudScore && localScore != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Throwable e) {

        }
        return false;
    }

    /**
     * Converts each ratio through VideoRatio.getRatioBitmask, keeping order, and gives the
     * resulting list to the model as its cycle modes.
     */
    public void setVideoRatios(ArrayList<Integer> videoRatios){
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < videoRatios.size(); i++) {
            list.add(VideoRatio.getRatioBitmask(videoRatios.get(i)));
        }
        recorderModel.setCycleModes(list);
    }
    /**
     * Toggles facing in the model first, then applies the model's value to the camera so both
     * agree.
     */
    public void resetFacing(){
        recorderModel.toggleCameraFacing();
        cameraClient.setFacing(recorderModel.getCameraFacing());
    }
    /**
     * Both hints come from the same test: record_mode_pic means image capture and turns off the
     * camera's recording hint, and any other mode counts as video.
     */
    public void updateSessionUsage() {
        /* for camera */
        if (null != cameraClient) {
            boolean forVideoCapture = !"record_mode_pic".equals(recorderModel.getRecordMode());
            cameraClient.setRecordingHint(forVideoCapture);
        }
        if (null != sessionClient) {
            SessionUsage usage = "record_mode_pic".equals(recorderModel.getRecordMode())
                    ? SessionUsage.IMAGE_CAPTURE
                    : SessionUsage.VIDEO_CAPTURE;
            sessionClient.setUsageHint(usage);
        }
    }
    /**
     * Reapplies the stored defaults and the model's current selections in order: aspect ratio,
     * then lens facing (toggled only when it differs from the default), then selected paster,
     * audio track and filter.
     */
    public void applyParams(){
        setAspectRatio(this.mParams.defaultAspectRatio);
        if (this.mParams.getDefaultLensFacing() != recorderModel.getCameraFacing()) {
            resetFacing();
        }
        PasterItemBean selected = recorderModel.getCatalogNavigation().getSelectedBean();
        // With no selected bean the asset stays null, which makes loadPaster detach any paster and
        // drop the paster id.
        AssetDescriptor asset = null;
        if (selected != null) {
            asset = new AssetDescriptor();
            asset.tid = selected.tid;
            asset.name = selected.name;
            asset.zipPath = selected.zipPath;
        }
        applyAsset(asset);
        Object audioTrack = recorderModel.getCurrentAudioTrack();
        applyAudioTrack(audioTrack);
        Object filter = recorderModel.getFilterManager().currentFilter;
        setFilter(filter);
    }
    public void clearClips(){
        mClipManager.clear();
        // Reports the clip count after clearing, then asks the model to refresh its preview.
        mCustomModuleManager.updateState("record_state_list_change", mClipManager.getClipCount());
        recorderModel.notifyPreviewChanged();
    }

    public void commitClips() {
        if (mClipManager.getClipCount() > 0) {
            mClipManager.deleteLastClip();
        }
    }
    /**
     * A null argument reapplies the filter manager's current filter; otherwise the argument must
     * be a FilterRes1.
     */
    public void setFilter(Object data){
        if (data == null){
            recorderModel.setFilter(recorderModel.getFilterManager().currentFilter);
        }else{
            recorderModel.setFilter((FilterRes1) data);
        }
    }
    /**
     * A null track removes the audio track from the session's project; otherwise the track's start
     * time is reset to 0 before it is attached.
     */
    public void applyAudioTrack(Object data){
        Project project = sessionClient.getProject();
        if (data == null) {
            ProjectCompat.setAudioTrack(project, null);
        }else{
            AudioTrack audioTrack = (AudioTrack) data;
            {
                ProjectCompat.setStartTime(audioTrack, 0);
            }
            ProjectCompat.setAudioTrack(project, audioTrack);
        }
    }
    public void applyAsset(Object object){
        AssetDescriptor assetDescriptor = null;
        if (object == null){
            assetDescriptor = null;
            loadPaster(assetDescriptor);
        }else{
            assetDescriptor = (AssetDescriptor) object;
            loadPaster( assetDescriptor);
        }
    }

    public CameraClient getCameraClient() {
        return cameraClient;
    }

    /**
     * Null clears the project attachment and the paster id parameter, then returns. Otherwise the
     * zip is unzipped with the checkDeviceLevel flag and the result goes to onPasterLoaded.
     */
    public void loadPaster(AssetDescriptor assetDescriptor) {
        if (null == assetDescriptor) {
            if (null != recorderModel) {
                recorderModel.attachFileToProject(null, null, null);
            }
            UgcExtraUtils.removePasterId(mParams);
            return;
        }
        JsonParse.unzip(assetDescriptor.zipPath, checkDeviceLevel())
                .subscribe((file, throwable) ->  onPasterLoaded(assetDescriptor,file,throwable));
        // The paster id parameter is updated right after subscribing, without waiting for the
        // unzip result, and only for a non-empty tid.
        if (! TextUtils.isEmpty(assetDescriptor.tid)) {
            UgcExtraUtils.updatePasterId(mParams, assetDescriptor.tid);
        }
    }

    /**
     * Attaches the unzipped file with its tid and name and records the tid as the current paster
     * id. A null file leaves both the model and mPasterId unchanged.
     */
    final void onPasterLoaded(AssetDescriptor assetDescriptor, File file, Throwable throwable)
            throws Exception {
        if (null != file && null != recorderModel) {
            recorderModel.attachFileToProject(file, assetDescriptor.tid, assetDescriptor.name);
            mPasterId = assetDescriptor.tid;
        }
    }

    /**
     * Receiver for capture start, pause and completion; while it is null, handleCaptureState does
     * nothing.
     */
    RecorderModelOperation recorderModelOperation;

    public void setRecorderModelOperation(RecorderModelOperation recorderModelOperation) {
        this.recorderModelOperation = recorderModelOperation;
    }

    public RecorderModel getRecorderModel() {
        return recorderModel;
    }

    public interface  RecorderModelOperation{
        void ontoggleRecorder();
        void onrecorderComplete();
    }

    /**
     * A delay of 0 leaves the music untouched. Otherwise the seek position is the recorded clip
     * duration plus the delay, e.g. 3000 plus 500 gives 3500, after which the rate is activated.
     */
    public void syncMusicDuration(int delayPlayMusicTime) {
        if (0 == delayPlayMusicTime)
            return;
        mMusicManager.setSeekPosition(mClipManager.getDuration() + delayPlayMusicTime);
        mMusicManager.activateRate();
    }

    public String getPasterId() {
        return mPasterId;
    }

    /**
     * Video mode is applied only while the model is idle, while picture mode is applied at once.
     * Both update the tracker state and the session hints, and unknown modes are ignored.
     */
    public void switchRecordMode(String mode) {
        switch (mode) {
            case "record_mode_video":
                if (recorderModel.isIdle()) {
                    recorderModel.setRecordMode("record_mode_video");
                    SocialRecordTracker.setState(0);
                    updateSessionUsage();
                }
                break;
            case "record_mode_pic":
                recorderModel.setRecordMode("record_mode_pic");
                SocialRecordTracker.setState(1);
                updateSessionUsage();
                break;
            default:
                break;
        }
    }

    public void handleCaptureState(String captureState) {
        if (null == recorderModelOperation) return;
        // Start and pause map to the same toggle call, completion calls onrecorderComplete, and
        // other states are ignored.
        switch (captureState) {
            case "record_cap_start":
            case "record_cap_pause":
                recorderModelOperation.ontoggleRecorder();
                break;
            case "record_cap_complate":
                recorderModelOperation.onrecorderComplete();
                break;
        }
    }

    /**
     * Adds the clip before reporting, so the state payload holds the new path and a copy of the
     * clip list taken after the addition.
     */
    public void onVideoAdded(String path) {
        mClipManager.addClip(path);
        Map<String, Object> data = new ArrayMap<>();
        data.put("path", path);
        data.put("clip", mClipManager.getClipsCopy());
        mCustomModuleManager.updateState("record_state_video_extra_add", data);
    }

    public void setAspectRatio(Integer aspectRatio) {
        recorderModel.setAspectRatio(aspectRatio);
    }

    public void setBeautyLevel(Integer beautyLevel) {
        recorderModel.setSpeedLevel(beautyLevel);
    }

    /**
     * Index 0 is applied only when the camera reports a front-facing camera; otherwise the call
     * does nothing. Any other index sets facing 1. The model is updated first, and the camera then
     * reads its value back.
     */
    public void switchCamera(Integer index ) {
        if (index == 0){
            if (cameraClient.hasFrontFacingCamera()) {
                recorderModel.setCameraFacing(0);
                cameraClient.setFacing(recorderModel.getCameraFacing());
            }
        }else{
            recorderModel.setCameraFacing(1);
            cameraClient.setFacing(recorderModel.getCameraFacing());
        }
    }

    public void setRecordQuality(Integer index) {
        recorderModel.setMaxDurationMillis(index);
        recorderModel.commit();
    }

    public void setSoundEnabled(Boolean enableSpeed) {
        recorderModel.setSpeedPanelVisible(enableSpeed);
    }

    /**
     * Without a camera client neither the flashlight nor the model's grid flag is changed.
     */
    public void setFlashlight(Boolean enable){
        if (null != cameraClient) {
            cameraClient.setFlashlight(enable);
            recorderModel.setGridEnabled(enable);
        }
    }

    public void setMirrorEnabled(Boolean mode) {
        recorderModel.setMirrored(mode);
    }
}
