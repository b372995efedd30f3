package com.taobao.taopai.business.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.taopai.business.beautyfilter.FaceTemplateManager;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.edit.CompositorBridge;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.module.capture.CatalogNavigation;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.SimpleFaceInfo;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.request.recordtag.TagInfo;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.business.template.mlt.MLTDocumentElement;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.clip.ClipState;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.taopai.dlc.CategoryDirectory;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.graphics.Matrix3;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.taopai.social.bean.TemplateSegment;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.media.CompositionRecorder;
import com.taobao.tixel.api.media.MediaRecorder2;
import com.taobao.tixel.api.media.RecorderCreateInfo;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.VideoTrack;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The recorder model.
 */
public class RecorderModel extends BaseObservable implements CompositorBridge {

    /**
     * Holds the recording page state for data binding. Most setters write through to the Project
     * via ProjectCompat, then call notifyPropertyChanged so bound views refresh.
     */
    private static final String TAG = "RecorderModel";

    public static final int WORKFLOW_TYPE_NORMAL = 0;
    public static final int WORKFLOW_TYPE_QA = 1;
    public static final int WORKFLOW_TYPE_TEMPLATE = 2;
    /**
     * Speed factor per level: -2 is 1/3, -1 is 1/2, 0 is 1, 1 is 2 and 2 is 3. getSpeedFactor maps
     * any other level to 1.
     */
    public static final float SPEED_LEVEL_S2 = 1f / 3;
    public static final float SPEED_LEVEL_S1 = 1f / 2;
    public static final float SPEED_LEVEL_0 = 1f;
    public static final float SPEED_LEVEL_F1 = 2f;
    public static final float SPEED_LEVEL_F2 = 3f;
    public static final int SPEED_LEVEL_MIN = -2;
    public static final int SPEED_LEVEL_MAX = 2;
    public static final String MODE_VIDEO = "record_mode_video";
    public static final String MODE_PIC = "record_mode_pic";
    public static final String CAMERA_STATE_PREVIEWSTART = "camera_state_previewStart";
    public static final String CAMERA_STATE_OPEN = "camera_state_open";
    public static final String CAMERA_STATE_CONFIGURE = "camera_state_configure";
    public static final String CAMERA_STATE_STOP = "camera_state_stop";
    public static final String RECORD_STATE_CAP_START = "record_cap_start";
    public static final String RECORD_STATE_CAP_PAUSE = "record_cap_pause";
    private final TPClipManager clipManager;
    private final DownloadableContentCache downloadableContentCache;
    private final CompositionRecorder compositionRecorder;
    private final TaopaiParams params;
    private final AudioCaptureDevice audioCaptureDevice;
    private final Project project;
    private boolean qnaTopic;
    private boolean beautifyApplied;
    private final CatalogNavigation catalogNavigation;

    private MLTDocumentElement.RecordAttr recordAttr;

    private boolean speedPanelVisible;
    private boolean gridEnabled;
    private boolean flashLightEnabled;
    private String cameraState;
    private Composition0 composition;
    private int workflowType = WORKFLOW_TYPE_NORMAL;
    private int outputWidth;
    private int outputHeight;
    private int[] mRatioPadding;
    private boolean autoRotate;
    private int displayRotation;
    private int deviceOrientation;
    private ArrayList<Integer> cycleModes;
    private boolean frontFacingCamera;
    private int cameraFacing;
    private ArrayList<TagInfo> tags;
    /**
     * Stays -1 until selectTag records a selection.
     */
    private int tagIndex = -1;
    private int rawProgressMillis;
    private int maxDurationMillis;
    private final FilterManager mFilterManager;
    private FaceTemplateManager faceTemplateManager;
    private final MusicPlayerManager musicPlayerManager;
    private String recordMode = MODE_VIDEO;
    private String recordState = "";
    private Callback callback;
    /**
     * record time
     */
    private long recordStartMillis;
    /**
     * Number of ticks the countdown starts from. startSelfTimer copies it into selfTimerCountdown.
     */
    private int selfTimerDelay = 3;
    private int selfTimerCountdown = 0;
    private SelfTimerBinding bindingSelfTimer;
    /**
     * Defaults used by the first layout run from the constructor, until setPreviewSize supplies
     * the real view size.
     */
    private int previewWidth = 720;
    private int previewHeight = 1280;
    /**
     * Starts as a 3x3 identity. updatePreviewLayout overwrites it in place, and getPreviewMatrix
     * hands out this same array.
     */
    private final float[] previewMatrix = new float[]{1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F};

    /**
     * Instantiates a new Recorder model.
     *
     * @param params                the params
     * @param audioCaptureDevice    the audio capture device
     * @param clipManager           the clip manager
     * @param project               the project
     * @param matrices              the ratio padding
     * @param downloadableContentCat    the downloadable content catalog
     * @param compositionRecorder   the composition recorder
     * @param musicPlayerManager    the music player manager
     * @param faceTemplateManager   the face template manager
     * @param mFilterManager        the filter manager
     */
    @Inject
    public RecorderModel(
        TaopaiParams params, AudioCaptureDevice audioCaptureDevice,
        TPClipManager clipManager, Project project, int[] matrices,
        DownloadableContentCatalog downloadableContentCat,
        CompositionRecorder compositionRecorder,
        MusicPlayerManager musicPlayerManager,
        FaceTemplateManager faceTemplateManager, FilterManager mFilterManager
    ) {
        this.params = params;
        this.audioCaptureDevice = audioCaptureDevice;
        this.clipManager = clipManager;
        this.project = project;
        this.qnaTopic = params.isQnaTopic();
        this.mRatioPadding = matrices;
        this.musicPlayerManager = musicPlayerManager;

        // Must run after project and clipManager are assigned, since the layout reads both.
        // autoRotate is still false here, so the rotation counts as locked and displayRotation
        // stays 0.
        this.updatePreviewLayout();

        this.downloadableContentCache = downloadableContentCat.getCache();

        CategoryDirectory catalogFilter = downloadableContentCat.getCategoryDirectory();
        // Category content is requested as soon as the model is built.
        catalogFilter.loadContent();
        this.catalogNavigation = new CatalogNavigation(downloadableContentCat, catalogFilter);
        // 构造的时候直接注入人脸识别的管理器
        this.faceTemplateManager = faceTemplateManager;
        this.compositionRecorder = compositionRecorder;
        this.compositionRecorder.setAudioSource(audioCaptureDevice.getAudioSource());
        // The recording start time is captured through this callback; see onRecorderStateChanged.
        this.compositionRecorder.setOnStateChangedCallback(this::onRecorderStateChanged);
        this.mFilterManager = mFilterManager;
    }

    /**
     * Assign recording parameters between project and the recorder
     */
    public void commit() {
        // Only pushes the duration limits. Call it again after changing progress or max duration
        // so the clip manager sees the new values.
        applyDurationLimits();
    }

    /**
     * Pushes the duration limits, adjusted by the speed factor, to the clip manager.
     */
    private void applyDurationLimits() {
        float speedFactor = getSpeedFactor();
        float maxDurationSec = getMaxDurationSeconds();
        int adjustedProgressMillis = getAdjustedProgressMillis();
        if (null != clipManager) {
            clipManager.setDurationLimit(adjustedProgressMillis);
            // Example: 15000 ms becomes 15.0 s and is passed back as 15000. The speed factor is
            // passed alongside it, not multiplied in.
            clipManager.setMaxDuration((int) (1000 * maxDurationSec), speedFactor);
        }
    }

    /**
     * Configures the audio capture device for mono 16-bit PCM at the project's sample rate.
     */
    private void configureAudioFormat() {
        if (null == audioCaptureDevice) {
            return;
        }
        // The channel count of 1 must agree with the mono channel mask set below.
        MediaFormat format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_RAW,
            project.getAudioSampleRate(),
            1
        );
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT);
        // onResume calls this before realize(), so the device is configured before it starts.
        audioCaptureDevice.configure(0, format);
    }

    /**
     * Music plays at the inverse of the recording speed. Level 2 (factor 3) plays music at 1/3
     * speed, and level -2 (factor 1/3) plays it at 3x.
     */
    private void applyPlaybackSpeed() {
        if (null != musicPlayerManager) {
            float speedFactor = getSpeedFactor();
            musicPlayerManager.setPlaybackSpeed(1 / speedFactor);
        }
    }

    /**
     * Recomputes the output size and the preview transform.
     */
    private void updatePreviewLayout() {
        // While unlocked, displayRotation follows the device. While locked it keeps its last
        // value, so turning the device during recording or after the first clip leaves the layout
        // alone.
        if (!isRotationLocked()) {
            displayRotation = deviceOrientation;
        }

        final int previewLongSide = getPreviewDisplayWidth();
        final int previewShortSide = getPreviewDisplayHeight();

        // The aspect ratio.
        int wratio;
        int hratio;
        // Ratio codes: 8 gives 3:4, 4 gives 16:9 and 2 gives 1:1. Every other code, including 1,
        // falls back to 9:16.
        switch (getAspectRatio()) {
            default:
                wratio = 9;
                hratio = 16;
                break;
            case 8:
                wratio = 3;
                hratio = 4;
                break;
            case 4:
                wratio = 16;
                hratio = 9;
                break;
            case 2:
                wratio = 1;
                hratio = 1;
                break;
        }

        // swap the w&h!
        if (90 != displayRotation) {
            int tmp = wratio;
            wratio = hratio;
            hratio = tmp;
        }
        if (270 == displayRotation) {
            int tmp = wratio;
            wratio = hratio;
            hratio = tmp;
        }

        // Calculate the width and height.
        if (previewLongSide * wratio < previewShortSide * hratio) {
            outputWidth = previewLongSide;
            outputHeight = previewLongSide * wratio / hratio;
        } else {
            outputHeight = previewShortSide;
            outputWidth = previewShortSide * hratio / wratio;
        }
        // Rounds both sides down to even values, e.g. 721 becomes 720, because 4:2:0 video
        // encoders need even dimensions.
        outputWidth = outputWidth / 2 * 2;
        outputHeight = outputHeight / 2 * 2;

        int logicalWidth;
        int logicalHeight;
        // At 90 and 270 the project stores the size with width and height exchanged.
        switch (displayRotation) {
            default:
                logicalWidth = outputWidth;
                logicalHeight = outputHeight;
                break;
            case 90:
            case 270:
                logicalWidth = outputHeight;
                logicalHeight = outputWidth;
                break;
        }
        ProjectCompat.setVideoSize(project, logicalWidth, logicalHeight);

        // 对宽高比掐头去尾
        int paddingOffset = 0;
        // A null array means no padding. Otherwise the array needs four entries when the ratio is
        // 8, 2, 4 or 1, indexed 0, 1, 2 and 3 respectively.
        if (null != mRatioPadding) {
            switch (getAspectRatio()) {
                default:
                    break;
                case 2:
                    paddingOffset = mRatioPadding[1];
                    break;
                case 1:
                    paddingOffset = mRatioPadding[3];
                    break;
                case 8:
                    paddingOffset = mRatioPadding[0];
                    break;
                case 4:
                    paddingOffset = mRatioPadding[2];
                    break;
            }
        }

        // Moves the padded preview centre to the origin, rotates about it, then moves it back.
        // Halves use integer division, so 720 gives -360. At rotation 0 with a 720x1280 preview
        // and logical width 720, the two translations cancel and the matrix stays identity.
        Matrix3.setTranslate(
            -previewLongSide / 2, (-previewShortSide + paddingOffset) / 2,
            previewMatrix
        );

        // Only 0 skips the rotation. Any other value, 180 included, rotates by that many degrees
        // converted to radians.
        switch (displayRotation) {
            case 0:
                break;
            default:
                Matrix3.rotate(previewMatrix, 0, 0, (float) (displayRotation * Math.PI / 180), previewMatrix);
                break;
        }
        Matrix3.translate(previewMatrix, logicalWidth / 2, (previewShortSide - paddingOffset) / 2, previewMatrix);
    }

    public void setRatioPadding(int[] ratioPadding) {
        mRatioPadding = ratioPadding;
    }

    /**
     * Maps the speed level to a speed factor.
     *
     * @return the speed factor
     */

    @Bindable
    public float getSpeedFactor() {
        // Levels outside -2..2 map to normal speed.
        switch (getSpeedLevel()) {
            default:
            case 0:
                return SPEED_LEVEL_0;
            case 1:
                return SPEED_LEVEL_F1;
            case 2:
                return SPEED_LEVEL_F2;
            case -1:
                return SPEED_LEVEL_S1;
            case -2:
                return SPEED_LEVEL_S2;
        }
    }

    /**
     * Takes beauty and shape data from faceTemplateManager and enables both. Each setter does
     * nothing until a composition is set, which is why setComposition calls this.
     */
    public void applyFaceBeauty() {
        BeautyData beautyData = faceTemplateManager.getBeautyData();
        ShapeData faceShape = faceTemplateManager.getShapeData();
        setFaceBeautifier(beautyData);
        setBeautyEnabled(true);
        setFaceShape(faceShape);
        setShapeEnabled(true);
    }

    public void toggleCameraFacing() {
        // Back switches to front; any other value switches to back. Notifies the same property id
        // as setCameraFacing.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        notifyPropertyChanged(BR.cameraFacingChange);
    }

    /**
     * update preview layout position
     */
    public void notifyPreviewChanged() {
        notifyPropertyChanged(32);
    }

    /**
     * start selftimer
     */
    public void startSelfTimer() {
        // A start while the countdown is already running is ignored; it does not restart the
        // count. bindingSelfTimer must be set through setSelfTimerBinding first.
        if (isSelfTimerRunning()) {
            return;
        }

        selfTimerCountdown = selfTimerDelay;
        bindingSelfTimer.showCountdown(selfTimerCountdown);
    }

    /**
     * do next countdown tick
     */
    public void tickSelfTimer() {
        // With a delay of 3: startSelfTimer shows 3, the first two ticks post 2 and 1, and the
        // third calls onSelfTimerReady and resets the UI. Ticks at 0 do nothing.
        if (0 >= selfTimerCountdown) {
            return;
        }

        --selfTimerCountdown;

        if (0 < selfTimerCountdown) {
            bindingSelfTimer.postCountdownTick(selfTimerCountdown);
        } else {
            bindingSelfTimer.onSelfTimerReady();
            bindingSelfTimer.resetCountdownUi();
        }
    }

    /**
     * stop selftimer
     */
    public void stopSelfTimer() {
        // Stopping an idle timer leaves the countdown UI untouched.
        if (!isSelfTimerRunning()) {
            return;
        }

        resetSelfTimer();
    }

    private void resetSelfTimer() {
        selfTimerCountdown = 0;
        bindingSelfTimer.resetCountdownUi();
    }

    public boolean isSelfTimerRunning() {
        return 0 < selfTimerCountdown;
    }

    public int getSelfTimerCountdown() {
        return selfTimerCountdown;
    }

    /**
     * Returns the live array, not a copy, so its contents change on every layout update.
     */
    public float[] getPreviewMatrix() {
        return previewMatrix;
    }

    public BeautyData getFaceBeautyData() {
        return faceTemplateManager.getBeautyData();
    }

    public FaceTemplateManager getFaceTemplateManager() {
        return faceTemplateManager;
    }

    public TaopaiParams getParams() {
        return params;
    }

    public void pauseFaceTracking() {
        faceTemplateManager.saveBeautyData();
    }

    public void resumeFaceTracking() {
        faceTemplateManager.saveSelectedTemplate();
    }

    public CatalogNavigation getCatalogNavigation() {
        return catalogNavigation;
    }

    /**
     * Generate an instance of recorder creating info.
     *
     * @return the recorder create info
     */
    private RecorderCreateInfo createRecorderInfo() {
        RecorderCreateInfo info = new RecorderCreateInfo();
        // startRecording passes this same path to clipManager.startClip.
        info.path = ProjectCompat.getRecordOutputFile(project).getAbsolutePath();

        // With no active format on the device yet, this falls back to mono at the project sample
        // rate and reports the case to the tracker.
        MediaFormat format = audioCaptureDevice.getActiveFormat();
        if (null != format) {
            info.audioChannels = MediaFormatSupport.getChannelCount(format);
            info.audioSampleRate = MediaFormatSupport.getSampleRate(format);
        } else {
            info.audioChannels = 1;
            info.audioSampleRate = project.getAudioSampleRate();
            RecordPageTracker.TRACKER.trackMediaModuleClick();
        }

        info.videoWidth = getVideoWidth();
        info.videoHeight = getVideoHeight();
        info.previewWidth = getPreviewDisplayWidth();
        info.previewHeight = getPreviewDisplayHeight();
        // Copies the values, so later layout changes do not alter a started recorder's matrix.
        // info.previewMatrix must hold at most 9 entries, the size of the source.
        System.arraycopy(
            getPreviewMatrix(), 0,
            info.previewMatrix, 0,
            info.previewMatrix.length
        );
        info.speed = (getSpeedFactor());
        return info;
    }

    /**
     * React on recorder state change.
     *
     * @param recorder the recorder
     * @param state    the state
     */
    private void onRecorderStateChanged(MediaRecorder2 recorder, Void state) {
        // Reads the recorder's own state, since the callback's state argument is Void. Only state
        // 1 stamps the start time that getRecordedElapsedMillis measures from.
        switch (compositionRecorder.getState()) {
            case MediaRecorder2.STATE_STARTED:
                recordStartMillis = SystemClock.uptimeMillis();
                break;
            default:
                break;
        }
    }

    public void onPause() {
        musicPlayerManager.deactivate();

        if (null != audioCaptureDevice) {
            audioCaptureDevice.unrealize();
        }
    }

    public void onResume() {
        // Order matters: the audio format is configured before realize(), and the music speed is
        // set before activate(). Resuming also always turns the grid off.
        configureAudioFormat();
        applyPlaybackSpeed();

        if (null != audioCaptureDevice) {
            audioCaptureDevice.realize();
        }

        setGridEnabled(false);
        musicPlayerManager.activate();
    }

    public void onDestroy() {
        if (null != audioCaptureDevice) {
            audioCaptureDevice.close();
        }
    }

    /**
     * audioCaptureDevice must be non-null here; unlike onPause and onResume, no null check is
     * made.
     */
    private void updateRecordPermission(Context context) {
        int status = ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        );
        audioCaptureDevice.setPermissionGranted(
            PackageManager.PERMISSION_GRANTED == status
        );
    }

    public void refreshRecordPermission(Context context) {
        updateRecordPermission(context);
    }

    public void resetPermission(Context context) {
        // Resetting the permission also clears the beautify flag.
        setBeautifyApplied(false);
        updateRecordPermission(context);
    }

    public float getTotalClipProgress() {
        return clipManager.getTotalProgress();
    }

    public float getCurrentClipProgress() {
        return clipManager.getCurrentProgress();
    }

    public float getMinClipProgress() {
        return clipManager.getMinProgress();
    }

    public List<TPVideoBean> getClipList() {
        return clipManager.getClips();
    }

    public long getRecordedElapsedMillis() {
        long elapsed;
        // Only state 1 counts. In any other state, or with no recorder, the elapsed time is 0.
        // uptimeMillis does not advance during deep sleep.
        if (null != compositionRecorder && MediaRecorder2.STATE_STARTED == compositionRecorder.getState()) {
            elapsed = SystemClock.uptimeMillis() - recordStartMillis;
        } else {
            elapsed = 0;
        }
        return elapsed;
    }

    public AudioTrack getCurrentAudioTrack() {
        return ProjectCompat.getAudioTrack(project);
    }

    public MusicInfo getCurrentMusic() {
        AudioTrack audioTrack = ProjectCompat.getMusicTrack(project);
        if (!ProjectCompat.hasMusicInfo(audioTrack)) {
            return null;
        }
        return ProjectCompat.getMusicInfo(audioTrack);
    }

    public Callback getCallback() {
        return callback;
    }

    public TagInfo getCurrentTag() {
        return ProjectCompat.getTag(project);
    }

    public ClipState getClipState(int clipIndex) {
        return clipManager.getClipState(clipIndex);
    }

    public TPVideoBean getClipVideo(int clipIndex) {
        return clipManager.getClip(clipIndex);
    }

    public AudioCaptureDevice getAudioCaptureDevice() {
        return audioCaptureDevice;
    }

    @Nullable
    public FilterTrack getFilterTrack() {
        return ProjectCompat.getFilterTrack(project);
    }

    /**
     * Downloads the music from the params into the content cache and attaches it to the project.
     *
     * @return the pending download, or null if no music is given
     */
    @Nullable
    public Single<File> downloadMusic() {
        String url = params.musicUrl;
        long offset = params.musicStartMs;
        String name = params.musicId;
        // Needs both musicId and musicUrl. Without them it returns null rather than a Single, so
        // callers must check for null.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            return null;
        }
        // offset and name are read now, so later changes to params do not affect the music that
        // gets attached.
        return (
            downloadableContentCache
                .addFileToCache(
                    7,
                    name,
                    url
                )
                .doOnSuccess(
                    audio -> attachMusicFile(offset, name, audio)
                )
        );
    }

    /**
     * Declared to throw Exception so it can serve as the doOnSuccess consumer.
     */
    final void attachMusicFile(long offset, String name, File audio) throws Exception {
        ProjectCompat.setMusicFile(project, audio.getAbsolutePath(), offset, name);
    }

    /**
     * Sets shape.
     *
     * @param shapeData the shape data
     */
    public void setFaceShape(ShapeData shapeData) {
        // Before setComposition this does nothing; the shape is not even stored on the project.
        if (null != composition) {
            ProjectCompat.setShapeData(project, shapeData);
            composition.notifyContentChanged(project, 4);
        }
    }

    /**
     * face tracking
     */
    public void setFaceTemplate(FaceTemplateManager.TPFaceInfo tpFaceInfo) {
        // The selection is recorded in the manager even while no composition is set.
        faceTemplateManager.setSelectedFaceInfo(tpFaceInfo);
        setFaceShape(tpFaceInfo.shapeData);
    }

    /**
     * set Segment
     *
     * @param project
     * @param segmentMap
     */
    public void applySegments(Project project, Map<Integer, TemplateSegment> segmentMap) {
        // An empty map returns before clearing, so the existing video tracks stay. Keys are read
        // as 0..size-1, and the loop stops at the first missing key, keeping the tracks added so
        // far. Works on the project argument, not on the field.
        if (segmentMap.size() <= 0) {
            return;
        }
        ProjectCompat.clearVideoTracks(project);
        for (int i = 0; i < segmentMap.size(); i++) {
            TemplateSegment templateSegment = segmentMap.get(i);
            if (templateSegment == null) {
                return;
            }
            VideoTrack videoTrack = ProjectCompat.createVideoTrack(project);
            ProjectCompat.setVideoPath(videoTrack, templateSegment.filePath);
            ProjectCompat.addVideoTrack(project, videoTrack);
            ProjectCompat.setSegmentIndex(videoTrack, i);

        }
    }

    /**
     * Sets the callback.
     *
     * @param callback the callback
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sets self timer binding.
     *
     * @param binding the binding
     */
    public void setSelfTimerBinding(SelfTimerBinding binding) {
        this.bindingSelfTimer = binding;
    }

    /**
     * paster
     *
     * @param pasterItemBean
     */
    public void onPasterSelected(PasterItemBean pasterItemBean) {
    }

    /**
     * Sets composition.
     *
     * @param theComposition the the composition
     */
    @Inject
    public void setComposition(@NonNull Composition0 theComposition) {
        this.composition = theComposition;
        // The composition is injected after construction. Applying face beauty here pushes the
        // data that the setters skipped while composition was null.
        applyFaceBeauty();
    }

    /**
     * Sets the record attributes from a template.
     *
     * @param attr
     */
    public void setRecordAttr(MLTDocumentElement.RecordAttr attr) {
        recordAttr = attr;
    }

    public void addClipStateListener(TPClipManager.Listener listener) {
        this.clipManager.addListener(listener);
    }

    public void addClipListener(TPClipManager.OnClipChangeListener onClipChangeListener) {
        this.clipManager.addOnClipChangeListener(onClipChangeListener);
    }

    /**
     * Sets video output.追加output扩展
     *
     * @param videoOutput the video output
     */
    @Inject
    public void setVideoOutput(VideoOutputExtension videoOutput) {
        // Each call adds another extension.
        compositionRecorder.addVideoOutputExtension(videoOutput);
    }

    /**
     * On audio format changed.
     *
     * @param audioCaptureDevice the audio capture device
     * @param format             the format
     */
    public void onAudioFormatChanged(AudioCaptureDevice audioCaptureDevice, MediaFormat format) {
    }

    /**
     * Attach file to project.
     *
     * @param mediaFile the media file
     * @param mediaId   the media id
     * @param type      the type
     */
    public void attachFileToProject(File mediaFile, String mediaId, String type) {
        // The file is added to the project even without a composition; only the change
        // notification depends on one.
        ProjectCompat.addMediaFile(project, mediaFile, mediaId, type);
        if (null != composition) {
            composition.notifyContentChanged(project, 8);
        }
    }

    /**
     * Notify Preview Display size changed!
     *
     * @param width  the width
     * @param height the height
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        // Relayouts on every call, even when the size is unchanged.
        updatePreviewLayout();
    }

    /**
     * Sets device orientation.
     *
     * @param orientation the orientation
     * @return true if the preview layout was updated
     */
    public boolean setDeviceOrientation(int orientation) {
        boolean relayouted = false;
        // The orientation is stored even while locked, and the next unlocked layout picks it up.
        // Returns true only when a relayout actually ran.
        if (deviceOrientation != orientation) {
            deviceOrientation = orientation;
            if (!isRotationLocked()) {
                updatePreviewLayout();
                relayouted = true;
            }
        }
        return relayouted;
    }

    public int getPreviewDisplayHeight() {
        return previewHeight;
    }

    public int getPreviewDisplayWidth() {
        return previewWidth;
    }

    /**
     * Evaluate the possible swapping.
     *
     * @return true, if the width/height should be swapped when configuring layout.
     */
    public boolean isLandscapeSwap() {
        boolean swap;

        // use the applied display rotation while the rotation is locked
        if (isRotationLocked()) {
            swap = (90 == displayRotation) || (270 == displayRotation);
        } else {
            // When unlocked, a swap needs both a landscape ratio and a rotated device.
            swap = isLandscapeRatio() && isRotated();
        }

        return swap;
    }

    public boolean isRotated() {
        boolean rotated = false;
        if ((90 == deviceOrientation) || (270 == deviceOrientation)) {
            rotated = true;
        }
        return rotated;
    }

    /**
     * The display rotation follows the device orientation only when auto-rotation is on,
     * no clip exists, nothing is being recorded and the ratio is landscape.
     *
     * @return true if the display rotation does not follow the device orientation
     */
    public boolean isRotationLocked() {
        return !autoRotate || !clipManager.isEmpty() || isRecording() || !isLandscapeRatio();
    }

    /**
     * Gets final width.
     *
     * @return the final width
     */

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * Gets final height.
     *
     * @return the final height
     */

    public int getOutputHeight() {
        return outputHeight;
    }

    /**
     * Gets video width.
     *
     * @return the video width
     */

    public int getVideoWidth() {
        return project.getWidth();
    }

    /**
     * Gets video height.
     *
     * @return the video height
     */

    public int getVideoHeight() {
        return project.getHeight();
    }

    public String getCameraState() {
        return cameraState;
    }

    public void setCameraState(String cameraState) {
        this.cameraState = cameraState;
        notifyPropertyChanged(BR.cameraStateChange);
    }

    public boolean isBeautifyApplied() {
        return beautifyApplied;
    }

    public void setBeautifyApplied(boolean beautifyApplied) {
        this.beautifyApplied = beautifyApplied;
    }

    /**
     * Should show record filter when recording.
     *
     * @return boolean
     */
    public boolean shouldShowRecordFilter() {
        if (recordAttr != null && recordAttr.filterConfig != null) {
            return recordAttr.filterConfig.showRecordFilter;
        }
        if (!params.hasRecordFilterEntry()) {
            return true;
        }
        return false;
    }

    /**
     * Sets beauty enabled.
     *
     * @param beautyEnabled the beauty enabled
     */
    public void setBeautyEnabled(boolean beautyEnabled) {
        if (null != composition) {
            ProjectCompat.setBeautyEnabled(project, beautyEnabled);
            composition.notifyContentChanged(project, 2);
        }
    }

    /**
     * Sets shape enabled.
     *
     * @param shapeEnabled the shape enabled
     */
    public void setShapeEnabled(boolean shapeEnabled) {
        if (null != composition) {
            ProjectCompat.setShapeEnabled(project, shapeEnabled);
            composition.notifyContentChanged(project, 4);
        }
    }

    /**
     * 静音音乐
     *
     * @param mute
     */
    public void setMusicMuted(boolean mute) {
        musicPlayerManager.setMuted(mute);
    }

    public ArrayList<Integer> getCycleModes() {
        return cycleModes;
    }

    public void setCycleModes(ArrayList<Integer> cycleModes) {
        this.cycleModes = cycleModes;
    }

    public boolean hasFrontFacingCamera() {
        return frontFacingCamera;
    }

    /**
     * Sets front facing camera.
     *
     * @param frontFacingCamera the front facing camera
     * @return the boolean
     */
    public boolean setFrontFacingCamera(boolean frontFacingCamera) {
        if (this.frontFacingCamera == frontFacingCamera) {
            return false;
        }
        this.frontFacingCamera = frontFacingCamera;
        notifyPropertyChanged(BR.hasFontCameraFacing);
        return true;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
        notifyPropertyChanged(BR.cameraFacingChange);
    }

    /**
     * Gets progress millis.
     *
     * @return the progress millis
     */

    public int getRawProgressMillis() {
        return rawProgressMillis;
    }

    /**
     * Apply video speed factor to the duration.
     *
     * @return the adjusted progress millis
     */
    public int getAdjustedProgressMillis() {
        float factor = getSpeedFactor();

        // Example: raw 1000 at factor 3 gives 3000, and at factor 1/3 gives 333.33, floored to
        // 333.
        if (factor > 1.0) {
            return (int) Math.ceil(rawProgressMillis * factor);
        } else {
            return (int) Math.floor(rawProgressMillis * factor);
        }
    }

    /**
     * Order: limits first, then tracking, then music speed, then the property notification.
     */
    private void onModeChanged(int mode) {
        applyDurationLimits();

        RecordPageTracker.TRACKER.trackSpeedChange(mode, params);

        applyPlaybackSpeed();

        notifyPropertyChanged(BR.videoSpeed);
    }

    /**
     * Sets video speed.
     *
     * @param mode the mode
     */
    public void setSpeedLevel(int mode) {
        // Silent for the same value.
        if (ProjectCompat.getSpeedLevel(project) == mode) {
            return;
        }
        ProjectCompat.setSpeedLevel(project, mode);

        onModeChanged(mode);
    }

    /**
     * Gets video speed.
     *
     * @return the mode
     */

    @Bindable("videoSpeed")
    @IntRange(
        from = SPEED_LEVEL_MIN,
        to = SPEED_LEVEL_MAX
    )
    public int getSpeedLevel() {
        return ProjectCompat.getSpeedLevel(project);
    }

    /**
     * Sets max duration millis.
     *
     * @param maxDurationMillis the max duration millis
     */
    public void setMaxDurationMillis(int maxDurationMillis) {
        this.maxDurationMillis = maxDurationMillis;
        notifyPropertyChanged(BR.recordMaxTimeChange);
    }

    public void setMaxDurationS(int maxDurationS) {
        // Unlike setMaxDurationMillis, this sends no property change. The multiply overflows int
        // above 2147483 seconds.
        this.maxDurationMillis = maxDurationS * 1000;
    }

    /**
     * Sets progress millis.
     *
     * @param progressMillis the progress millis
     */
    public void setRawProgressMillis(int progressMillis) {
        this.rawProgressMillis = progressMillis;
    }

    public float getMaxDurationSeconds() {
        // Example: 15500 ms gives 15.5.
        return maxDurationMillis / 1000f;
    }

    /**
     * Gets the aspect ratio that follows the current one in the cycle.
     *
     * @return the ratio
     */
    public int getNextAspectRatio() {
        int aspectRatio = getAspectRatio();

        // Example: cycleModes [2, 8, 1] with current ratio 1 gives 2. A null or empty list, or a
        // current ratio not in the list, returns the current ratio.
        if ((null != cycleModes) && (cycleModes.size() >= 1)) {
            final int count = cycleModes.size();

            for (int i = 0; i < count; ++i) {
                if (cycleModes.get(i) == aspectRatio) {
                    aspectRatio = cycleModes.get((i + 1) % count);
                    break;
                }
            }
        }

        return aspectRatio;
    }

    public void setAspectRatio(int ratio) {
        setAspectRatioMode(ratio, false);
    }

    public boolean isAspectRatioModeLocked() {
        return clipManager.hasClips();
    }

    /**
     * Set the aspect ration mode.
     */
    public void setAspectRatioMode(int mode, boolean silent) {
        // An unchanged mode does nothing. A silent change still relayouts but skips the
        // notification.
        if (getAspectRatio() != mode) {
            ProjectCompat.setAspectRatio(project, mode);
            updatePreviewLayout();
            if (!silent) {
                notifyPropertyChanged(BR.videoAspectRatio);
            }
        }
    }

    /**
     * Gets ratio.
     *
     * @return the ratio
     */

    public int getAspectRatio() {
        return ProjectCompat.getAspectRatioMode(project);
    }

    public boolean isLandscapeRatio() {
        boolean rt = false;
        // 是否横屏 需要根据宽高比去判断
        switch (getAspectRatio()) {
            // Only code 4 (16:9) counts as landscape.
            case 4:
                rt = true;
                break;
        }
        return rt;
    }

    public boolean isClipSavable() {
        return clipManager.isRemainingShort();
    }


    /**
     * clear project
     *
     * @param project
     */
    public void resetProject(Project project) {
        // Restores the given project to its own initial state.
        ProjectCompat.restoreState(project, ProjectCompat.getInitialState(project));
    }

    public boolean isQnaTopic() {
        return qnaTopic;
    }

    /**
     * Gets tag index.
     *
     * @return the tag index
     */
    public int getTagIndex() {
        return tagIndex;
    }

    /**
     * Sets workflow type.
     *
     * @param workflowType the workflow type
     */
    public void setWorkflowType(int workflowType) {
        if (this.workflowType == workflowType) {
            return;
        }
        this.workflowType = workflowType;
        notifyPropertyChanged(BR.workflowType);
    }

    /**
     * Gets workflow type.
     *
     * @return the workflow type
     */

    public int getWorkflowType() {
        return workflowType;
    }

    /**
     * Gets filter index.
     *
     * @return the filter index
     */
    @Override
    public int getFilterIndex() {
        return ProjectCompat.getFilterIndex(project);
    }

    /**
     * Sets filter.
     *
     * @param processor the processor
     */
    @Override
    public void setFilter(FilterRes1 processor) {
        int newIndex;
        int oldIndex = ProjectCompat.getFilterIndex(project);
        // A null processor while the index is 0 is ignored. A null processor with a non-zero index
        // stores the null filter and notifies. Otherwise the filter is applied only when its
        // filterIndex differs.
        if (0 == oldIndex) {
            if (null == processor) {
                // ignore
                return;
            }
        } else if (null == processor) {
            newIndex = 0;
            if (oldIndex == newIndex) {
                return;
            }
            ProjectCompat.setFilter(project, processor);
            if (null != composition) {
                composition.notifyContentChanged(project, 1);
            }
            notifyPropertyChanged(BR.filterTrack);
            return;
        }
        newIndex = processor.filterIndex;
        if (oldIndex == newIndex) {
            return;
        }
        ProjectCompat.setFilter(project, processor);
        if (null != composition) {
            composition.notifyContentChanged(project, 1);
        }
        notifyPropertyChanged(BR.filterTrack);
    }


    /**
     * setFaceShaper
     *
     * @param faceinfo
     */
    @Override
    public void setFaceShaper(SimpleFaceInfo faceinfo) {
        // Unlike the other face setters, this writes without needing a composition and sends no
        // content notification.
        if (null != project) {
            ProjectCompat.setFaceInfo(project, faceinfo);
        }
    }

    @Override
    public void setFaceBeautifier(BeautyData beautyData) {
        if (null != composition) {
            ProjectCompat.setBeautyData(project, beautyData);
            composition.notifyContentChanged(project, 2);
        }
    }

    /**
     * Gets the face template list.
     *
     * @return the face info list
     */
    public List<FaceTemplateManager.TPFaceInfo> getFaceInfoList(boolean isTemplate) {
        if (isTemplate) {
            return faceTemplateManager.loadTemplateList();
        } else {
            return faceTemplateManager.loadFaceTemplates();
        }
    }

    public int getClipCount() {
        return clipManager.getClipCount();
    }

    /**
     * Also sets tag index.
     *
     * @param tags the tag list
     */
    public void setTagList(ArrayList<TagInfo> tags) {
        this.tags = tags;
        // tags must be non-null. The first tag is selected automatically when the list is not
        // empty.
        if (!this.tags.isEmpty()) {
            selectTag(0);
        }
        notifyPropertyChanged(BR.tagList);
    }

    /**
     * Select tag.
     *
     * @param index the index
     */
    public void selectTag(int index) {
        // index must be within the list given to setTagList. If the project already has this tag,
        // tagIndex keeps its previous value.
        TagInfo tag = tags.get(index);
        if (ProjectCompat.isTagSelected(project, tag)) {
            return;
        }
        ProjectCompat.setTag(project, tag);
        this.tagIndex = index;
        notifyPropertyChanged(BR.activeTag);
    }

    /**
     * Tag list list.
     *
     * @return the list
     */
    @Nullable

    public List<TagInfo> getTagList() {
        return tags;
    }

    /**
     * Sets speed panel visible.
     *
     * @param visible the visible
     */
    public void setSpeedPanelVisible(boolean visible) {
        speedPanelVisible = visible;
        notifyPropertyChanged(27);
    }

    /**
     * Is speed panel visible boolean.
     *
     * @return the boolean
     */
    public boolean isSpeedPanelVisible() {
        return speedPanelVisible;
    }

    /**
     * Is grid enabled boolean.
     *
     * @return the boolean
     */

    public boolean isGridEnabled() {
        return gridEnabled;
    }

    /**
     * Sets grid enabled.
     *
     * @param gridEnabled the grid enabled
     * @return the boolean
     */
    public boolean setGridEnabled(boolean gridEnabled) {
        // Returns whether the value changed; the notification is sent only on a change.
        if (this.gridEnabled == gridEnabled) {
            return false;
        }
        this.gridEnabled = gridEnabled;
        notifyPropertyChanged(22);
        return true;
    }


    /**
     * Is Flash Light Enable
     *
     * @return
     */
    public boolean isFlashLightEnable() {
        return flashLightEnabled;
    }

    /**
     * Sets flash light enabled.
     *
     * @param enable the enable
     * @return the boolean
     */
    public boolean setFlashLightEnabled(boolean enable) {
        if (flashLightEnabled == enable) {
            return false;
        }
        flashLightEnabled = enable;
        notifyPropertyChanged(BR.flashlightEnable);
        return true;
    }


    public FilterManager getFilterManager() {
        return mFilterManager;
    }

    private boolean mirrored;
    private boolean landscapeTipsDismissed;

    /**
     * Whether the front camera's picture is recorded mirrored, as the settings chose.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Whether the tip to turn the phone for 16:9 has been put away.
     */
    public boolean isLandscapeTipsDismissed() {
        return landscapeTipsDismissed;
    }


    public String getRecordMode() {
        return recordMode;
    }

    public void setRecordMode(String mode) {
        recordMode = mode;
        notifyPropertyChanged(BR.recordModeChange);
    }

    public boolean isPictureMode() {
        // recordMode must not be null.
        return recordMode.equals(MODE_PIC);
    }

    public boolean isVideoMode() {
        return recordMode.equals(MODE_VIDEO);
    }

    public String getRecordState() {
        return recordState;
    }

    public void setRecordState(String state) {
        recordState = state;
        notifyPropertyChanged(BR.recordStateChange);
    }

    public void seekClip(long millis) {
        clipManager.setPendingDuration(millis);
    }

    /**
     * Starts the recorder and a new clip.
     *
     * @return whether the recording starts
     */
    public boolean startRecording() {
        boolean started = false;
        RecorderCreateInfo info = createRecorderInfo();
        // Any exception from start is logged and reported as false. The clip is started only after
        // the recorder has started, using the same output path and speed factor.
        try {
            compositionRecorder.start(info);
            started = true;
        } catch (Exception e) {
            Log.e(TAG, "failed to start recorder", e);
            started = false;
        }

        if (started) {
            float speedFactor = getSpeedFactor();
            clipManager.startClip(info.path, speedFactor);
        }

        return started;
    }

    public void stopRecording() {
        compositionRecorder.stop();
    }

    /**
     * Normal checks to decide if the recording can start.
     *
     * @return ditto
     */
    public boolean canStartRecording() {
        boolean ready;

        do {
            if ((null != audioCaptureDevice) && !audioCaptureDevice.isConfigured()) {
            }
            // Ready only when a recorder exists and its state is 0.
            if (null == compositionRecorder) {
                Log.e(TAG, "missing the recorder instance");
                ready = false;
                break;
            }
            int status = compositionRecorder.getState();
            if (MediaRecorder2.STATE_STOPPED != status) {
                Log.s(TAG, "the recorder is not ready to start: %d", status);
                ready = false;
                break;
            }
            ready = true;
        } while (false);

        return ready;
    }

    public boolean isRecording() {
        int state = MediaRecorder2.STATE_STOPPED;
        if (null != compositionRecorder) {
            state = compositionRecorder.getState();
        }
        boolean inRecording;
        // States 1 and 3 count as recording; isRecordingOrPaused also counts 2. With no recorder
        // the state is taken as 0.
        switch (state) {
            case MediaRecorder2.STATE_STARTED:
            case MediaRecorder2.STATE_STARTING:
                inRecording = true;
                break;
            default:
                inRecording = false;
                break;
        }
        return inRecording;
    }

    public boolean isRecordingOrPaused() {
        boolean in;
        int state = MediaRecorder2.STATE_STOPPED;
        if (null != compositionRecorder) {
            state = compositionRecorder.getState();
        }

        switch (state) {
            case MediaRecorder2.STATE_STARTED:
            case MediaRecorder2.STATE_STOPPING:
            case MediaRecorder2.STATE_STARTING:
                in = true;
                break;
            default:
                in = false;
                break;
        }
        return in;
    }

    public boolean isIdle() {
        // Unlike isRecording, a missing recorder here means not idle.
        if (null == compositionRecorder) {
            return false;
        }
        return compositionRecorder.getState() == MediaRecorder2.STATE_STOPPED;
    }

    /**
     * Is clip list empty.
     *
     * @return true if there is no clip manager or no clip
     */
    public boolean isClipEmpty() {
        // A null clip manager counts as empty.
        if (clipManager == null || clipManager.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Can undo boolean.
     *
     * @return the boolean
     */
    public boolean canUndoClip() {
        return clipManager.canAddClip();
    }

    /**
     * Can redo boolean.
     *
     * @return the boolean
     */

    public boolean canRedoClip() {
        return clipManager.isFull();
    }

    /**
     * Is speed changed boolean.
     *
     * @return the boolean
     */

    public boolean isSpeedChanged() {
        return getSpeedLevel() != 0;
    }

    /**
     * Is project music empty boolean.
     *
     * @return the boolean
     */

    public boolean isProjectMusicEmpty() {
        AudioTrack audioTrack = ProjectCompat.getMusicTrack(project);
        if (audioTrack == null) {
            return true;
        }
        return false;
    }

    /**
     * Restart.restart播放music
     */
    public void replay() {
        // Stops first, so the refreshed playback starts again from a stopped player.
        musicPlayerManager.doStop();
        musicPlayerManager.refreshPlayback();
    }

    /**
     * Sets auto rotate.
     *
     * @param autoRotate the auto rotate
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    /**
     * Sets music playing in preview.
     *
     * @param foreground the foreground
     */
    public void setMusicPlayingInPreview(boolean foreground) {
        musicPlayerManager.setForeground(foreground);
    }

    public boolean isAutoRotating() {
        return autoRotate;
    }

    /**
     * The 16:9 ratio, the one recorded with the phone turned (the landscape tips show for it).
     */
    public boolean isSquareRatio() {
        return isLandscapeRatio();
    }

    /**
     * The length of the recording guide in seconds, or 0 without a guide; it caps the maximum the
     * timeline shows.
     */
    public float getWhitenLevel() {
        TaopaiParams.RecordingGuide guide = params.getRecordingGuide();
        return guide == null ? 0 : guide.duration;
    }

    /**
     * The weight of the single default segment of the timeline (the maximum length in seconds).
     */
    public float getRuddyLevel() {
        return getMaxDurationSeconds();
    }

    /**
     * The sum the clip weights of the timeline (their lengths in seconds) are measured against.
     */
    public float getBeautyIntensity() {
        return clipManager.getMaxDurationSeconds();
    }

    public void addOnClipChangeListener(TPClipManager.OnClipChangeListener listener) {
        addClipListener(listener);
    }

    public void addListener(TPClipManager.Listener listener) {
        addClipStateListener(listener);
    }

    /**
     * Whether the skin beautifier may work on this recording (the params decide).
     */
    public void setFaceBeautifierEnabled(boolean enabled) {
        ProjectCompat.setBeautyEnabled(project, enabled);
    }

    /**
     * Whether the face shaper may work on this recording (the params decide).
     */
    public void setFaceReshaperEnabled(boolean enabled) {
        ProjectCompat.setShapeEnabled(project, enabled);
    }

    /**
     * The preview's music pauses while the music dialog is up.
     */
    public void setMusicDialogShowing(boolean showing) {
        setMusicPlayingInPreview(!showing);
    }

    public interface Callback {
        void tochangeQna();
    }

}
