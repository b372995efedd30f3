/*
 * Drives the recording screen's top-level UI. It takes the editors from a shared
 * MediaEditorSession, builds three sub-layers (business, settings, process) over the same view,
 * and keeps their controls in step with the session. Changes come in through an IObserver
 * registered on the session and a property callback on the catalog navigation, and each state name
 * is turned into visibility, mode or filter updates on the sub-layers. Fields set early, such as
 * the record mode, the pending permission mode, a saved video ratio and the pending sticker item,
 * are read by later callbacks. A main-looper Handler hides the filter-name banner after a delay,
 * and onDestroy releases the sub-layers and detaches the observer.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.app.Activity;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.alihadeviceevaluator.AliHAHardware;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.beautysticker.JsonParse;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.CameraOverlayBinding;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.TimelineBinding;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.FileUtil;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.container.base.interceptor.CIntercepterEngine;
import com.taobao.taopai.container.base.interceptor.CIntercepterResult;
import com.taobao.taopai.container.base.interceptor.IContainerIntercepter;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.CameraEditor;
import com.taobao.taopai.container.edit.mediaeditor.DecorationEditor;
import com.taobao.taopai.container.edit.mediaeditor.EffectEditor;
import com.taobao.taopai.container.edit.mediaeditor.RecordEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.social.SocialRecordTracker;
import com.taobao.tixel.dom.v1.StickerTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RecordLayer extends BasicViewLayer implements Handler.Callback, View.OnClickListener {
    /**
     * Delay in milliseconds before the filter-name banner is hidden. It is passed to
     * sendEmptyMessageDelayed, so the banner stays up for 1500 ms after the last filter change or
     * touch release.
     */
    private static final long DISPLAY_TIME = 1500;
    /**
     * Only message "what" posted to mHandler. removeMessages uses it so that a new filter change
     * or touch restarts the hide timer instead of stacking timers.
     */
    private static final int UPDATE_FILTER = 1;
    /**
     * Request code shared by the quit-confirmation dialog and the low-storage dialog, so a result
     * from either one is handled by the REQUEST_QUIT branch of onActivityResult.
     */
    private static final int REQUEST_QUIT = 258;

    private Fragment mFragment;
    private TaopaiParams mParams;

    private CameraEditor cameraEditor;
    private EffectEditor mEffectEditor;
    private VideoEditor mVideoEditor;
    private DecorationEditor mDecorationEditor;

    private TimelineBinding bindingTimeline;
    private CameraOverlayBinding bindingCameraOverlay;

    private RecorderModel recorderModel;
    private RecordEditor recordEditor;
    private String recordMode;
    private MediaEditorSession mediaEditorSession;

    private FilterManager mFilterManager;
    /**
     * Runs on the main looper with this layer as its callback, so handleMessage touches views on
     * the UI thread even when the message is posted from elsewhere.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);

    private View landscapeTipsView;
    private View topFunctionView;
    private View hudView;
    /**
     * Mode last passed to checkPermissions. It is read again when the camera reports its open
     * state, to choose the storage threshold.
     */
    private String pendingPermissionMode;
    /**
     * Aspect ratio saved when photo mode forces a fixed ratio for pose shooting. Zero means
     * nothing was saved, and video mode then leaves the ratio alone.
     */
    private int savedVideoRatio;
    private TextView mFilterNameTxt;
    /**
     * Set just before the record mode is pushed to the editor. The observer's recordModeChange
     * branch reads it to choose between the animated and the silent mode switch.
     */
    private boolean recordModeFromPicker;
    private ImageView backButton;

    /**
     * Paster item whose sticker file is being unzipped. An unzip that finishes later is applied
     * only if this field still holds the same object.
     */
    private PasterItemBean pendingPasterItem;

    private RecordBusinessLayer recordBusinessLayer;
    private RecordProcessLayer recordProcessLayer;
    private RecordSettingsLayer recordSettingsLayer;
    
    /**
     * Order matters here. The timeline binding is created before the views are looked up. The
     * observer and callbacks are registered before the sub-layers, and the sub-layers exist before
     * applyMediaTypeMode sets the initial mode, so a mode-change notification handled by the
     * observer finds them in place. The host activity must be a BaseActivity, because
     * initCameraOverlay casts it.
     */
    @Inject
    public RecordLayer(View view, Fragment fragment, TaopaiParams params, RecorderModel recorderModel, MediaEditorSession mediaEditorSession) {
        super(view.getContext(), view);
        this.savedVideoRatio = 0;
        this.mFragment = fragment;
        this.mParams = params;
        this.recorderModel = recorderModel;
        this.mediaEditorSession = mediaEditorSession;
        this.recordEditor = this.mediaEditorSession.getRecordEditor();
        this.cameraEditor = this.mediaEditorSession.getCameraEditor();
        this.mEffectEditor = this.mediaEditorSession.getEffectEditor();
        this.mVideoEditor = this.mediaEditorSession.getVideoEditor();
        this.mDecorationEditor = this.mediaEditorSession.getDecorationEditor();

        this.bindingTimeline = new TimelineBinding(view, this.recorderModel);
        this.bindingTimeline.setCompletionCallback(() -> onTimelineLimitReached());
        initView();
        this.mediaEditorSession.addObserver(observer);
        this.recorderModel.getCatalogNavigation().addOnPropertyChangedCallback(this.onPropertyChanged);
        this.mFilterManager = this.recorderModel.getFilterManager();
        // The filter manager is filled through initBeautyFilterRes with a freshly created, empty
        // list.
        ArrayList<FilterRes1> filterList = new ArrayList<FilterRes1>();
        this.mFilterManager.initBeautyFilterRes(filterList);

        this.recordBusinessLayer = new RecordBusinessLayer(view, this.mFragment, this.mParams, this.recorderModel, this.mediaEditorSession);
        this.recordSettingsLayer = new RecordSettingsLayer(getContext(), view, this.mParams, this.mediaEditorSession);
        this.recordProcessLayer = new RecordProcessLayer(getContentView(), this.mParams, this.mFragment, this.recorderModel, this.mediaEditorSession);
        initCameraOverlay();
        applyMediaTypeMode();
    }

    /**
     * Maps the media type parameter to an initial record mode. The exact matches "photo" and
     * "video" are checked before the startsWith checks, because "photo" would also match the
     * prefix test. An exact match or an unknown or null value switches with the animated path
     * (takeEffect true). A longer value starting with "photo" or "video" switches silently, and
     * the permission check then runs for video mode.
     */
    private void applyMediaTypeMode() {
        if (mParams.mediaType == null) {
            applyRecordMode("record_mode_video", true);
            checkPermissions("record_mode_video");
        }
        else if (mParams.mediaType.equals("photo")) {
            applyRecordMode("record_mode_pic", true);
            checkPermissions("record_mode_pic");
        }
        else if (mParams.mediaType.equals("video")) {
            applyRecordMode("record_mode_video", true);
            checkPermissions("record_mode_video");
        }
        else if (mParams.mediaType.startsWith("photo")) {
            applyRecordMode("record_mode_pic", false);
            checkPermissions("record_mode_video");
        }
        else if (mParams.mediaType.startsWith("video")) {
            applyRecordMode("record_mode_video", false);
            checkPermissions("record_mode_video");
        }
        else {
            applyRecordMode("record_mode_video", true);
            checkPermissions("record_mode_video");
        }
    }

    /**
     * Stores takeEffect before calling setRecordMode, so the flag is already set when the
     * resulting recordModeChange notification is handled. The tracker state is 1 for photo mode
     * and 0 for every other mode.
     */
    private void applyRecordMode(String recordMode, boolean takeEffect) {
        SocialRecordTracker.setState(recordMode.equals("record_mode_pic") ? 1 : 0);
        this.recordModeFromPicker = takeEffect;
        this.recordEditor.setRecordMode(recordMode);
    }

    /**
     * Handles only the start and pause states. Other states leave the UI untouched.
     */
    private void onRecordStateChanged() {
        switch (recordEditor.getRecordState()) {
            // On start, the timeline appears and the confirm and delete-last-clip controls are
            // hidden and disabled. The settings model layout is hidden. update keeps template mode
            // if it is already active.
            case "record_cap_start":
                recordBusinessLayer.onRecordStateChanged("record_cap_start");
                recordProcessLayer.setTimelineVisible(true);
                update(recordMode.equals("record_mode_template"));
                recordProcessLayer.setRecordOkVisible(false);
                recordProcessLayer.setDeleteLastClipVisible(false);
                recordProcessLayer.setDeleteLastClipEnabled(false);
                recordProcessLayer.onRecordStart();
                bindingTimeline.onRecordStart();
                recordSettingsLayer.setModelLayoutVisible(false);
                break;
            // On pause, delete is enabled at once, but the delete, HUD and confirm controls are
            // shown only when at least one clip exists. The ratio and speed controls stay hidden
            // because clips now exist, and timeline updates stop.
            case "record_cap_pause":
                recordProcessLayer.setDeleteLastClipEnabled(true);
                if (!recorderModel.isClipEmpty()) {
                    recordProcessLayer.setDeleteLastClipVisible(true);
                    hudView.setVisibility(View.VISIBLE);
                    recordProcessLayer.setRecordOkVisible(true);
                }
                update(recordMode.equals("record_mode_template"));
                recordSettingsLayer.updateRatioVisibility(false);
                recordSettingsLayer.updateShiftSpeedVisibility(false);
                recordProcessLayer.refreshRecordButton();
                bindingTimeline.stopTimelineUpdates();
                break;
            default:
                break;
        }
    }


    /**
     * The music entry is shown only before any clip is recorded and when music is not switched
     * off. Unlike update(), this does not look at the record mode.
     */
    private void updateMusicButton() {
        boolean showMusic = recorderModel.isClipEmpty() && !mParams.recordMusicOff;
        recordBusinessLayer.setMusicEntryVisible(showMusic);
    }

    /**
     * Applies a record mode to all three sub-layers. needUpdateLayout hides the other mode's
     * layout and gives the visible mode view the other view's LayoutParams object with its margins
     * set to zero. updateLayout hides the current mode's own layout. Only photo and video modes
     * change the settings views. For other modes, only the mode field, the business layer, the
     * import icon and the tracker are updated.
     */
    private void switchRecordMode(String mode, boolean needUpdateLayout, boolean updateLayout) {
        recordMode = mode;
        recordBusinessLayer.onRecordModeChanged(recordMode);
        recordProcessLayer.updateImportIcon(recordMode);

        if (mode.equals("record_mode_pic")) {
            recordProcessLayer.onStateChange();
            recordSettingsLayer.setPicViewVisible(true);
            recordSettingsLayer.setVideoViewVisible(false);
            recordSettingsLayer.setPicTextColor(R.color.white);
            recordSettingsLayer.setVideoTextColor(R.color.taopai_white_60percent);
            recordBusinessLayer.setMusicEntryVisible(false);
            recordSettingsLayer.updateShiftSpeedVisibility(false);
            // In photo mode with pose active, the current video ratio is saved, ratio 8 is forced
            // on both the settings layer and the video editor, and the ratio picker is hidden.
            // Video mode later restores the saved ratio.
            if(mParams.isPoseActive()) {
                savedVideoRatio = mVideoEditor.getCurrentRatio();
                recordSettingsLayer.setVideoRatio(8);
                recordSettingsLayer.updateRatioVisibility(false);
                mVideoEditor.setVideoRatio(8);
            } else {
                recordSettingsLayer.updateRatioVisibility(true);
            }
            recordSettingsLayer.updateShiftSpeedVisibility(false);
            recordSettingsLayer.updateSelfTimerVisibility(false);
            recordSettingsLayer.hideShiftSpeed();
            if (updateLayout) {
                recordSettingsLayer.setPicLayoutVisible(false);
            }
            if (needUpdateLayout) {
                recordSettingsLayer.setVideoLayoutVisible(false);
                if (recordSettingsLayer.getPicView().getVisibility() != View.GONE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recordSettingsLayer.getVideoView().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    recordSettingsLayer.getPicView().setLayoutParams(layoutParams);
                }
            }

        } else if (mode.equals("record_mode_video")) {
            recordProcessLayer.updateRecordButtonState();
            recordSettingsLayer.setPicViewVisible(false);
            recordSettingsLayer.setVideoViewVisible(true);
            recordSettingsLayer.setPicTextColor(R.color.taopai_white_60percent);
            recordSettingsLayer.setVideoTextColor(R.color.white);
            recordSettingsLayer.updateRatioVisibility(true);
            // Music can be chosen only when not recording, with no clips, and when music is not
            // turned off for this session.
            recordBusinessLayer.setMusicEntryVisible(!recordEditor.isRecording() && recorderModel.isClipEmpty() && !mParams.recordMusicOff);
            // Restores the ratio saved by photo mode's pose branch. With savedVideoRatio still 0,
            // the current ratio is kept. The field is not reset after restoring, so each later
            // switch to video mode reapplies the same ratio.
            if (savedVideoRatio != 0) {
                recorderModel.setAspectRatio(savedVideoRatio);
                recordSettingsLayer.setVideoRatio(savedVideoRatio);
            }
            recordSettingsLayer.updateShiftSpeedVisibility(true);
            recordSettingsLayer.updateSelfTimerVisibility(true);

            if (updateLayout) {
                recordSettingsLayer.setVideoLayoutVisible(false);
            }
            if (needUpdateLayout) {
                recordSettingsLayer.setPicLayoutVisible(false);
                if (recordSettingsLayer.getVideoView().getVisibility() != View.GONE) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recordSettingsLayer.getPicView().getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    recordSettingsLayer.getVideoView().setLayoutParams(layoutParams);
                }
            }
        }
        SocialRecordTracker.setState(mode.equals("record_mode_pic") ? 1 : 0);
    }

    /**
     * A null filter or a null filter name shows the placeholder string resource. Removing pending
     * messages before posting restarts the 1500 ms countdown. For example, two changes 1000 ms
     * apart keep the banner up until 1500 ms after the second change.
     */
    private void showFilterName(@Nullable FilterRes1 currentFilter) {
        String text = currentFilter != null ? currentFilter.name : null;
        findViewById(R.id.taopai_filter_name_layout).setVisibility(View.VISIBLE);
        if (text == null) {
            mFilterNameTxt.setText(R.string.taopai_null_filter_name);
        } else {
            mFilterNameTxt.setText(text);
        }
        mHandler.removeMessages(UPDATE_FILTER);
        mHandler.sendEmptyMessageDelayed(UPDATE_FILTER, DISPLAY_TIME);
    }

    /**
     * The mode is stored before the plugin runs, so the camera-open branch of the observer can
     * later use the same mode for the storage check.
     */
    private void checkPermissions(String mode) {
        this.pendingPermissionMode = mode;
        mediaEditorSession.executePlugin("plugin_checkpermision", pendingPermissionMode);
    }

    private void initView() {
        hudView = findViewById(R.id.hud);
        backButton = (ImageView) findViewById(R.id.btn_back);
        landscapeTipsView = findViewById(R.id.ll_169_landscape_tips);
        topFunctionView = findViewById(R.id.taopai_recorder_video_topfunction_layout);
        mFilterNameTxt = (TextView) findViewById(R.id.taopai_filter_name_txt);
        backButton.setOnClickListener(this);
    }

    /**
     * Chooses the video or image disk threshold from remote config. Any mode other than video,
     * including null, uses the image threshold. When the available storage is at or below the
     * threshold, a non-cancelable dialog appears. It uses REQUEST_QUIT, so a RESULT_OK answer goes
     * down the quit path of onActivityResult.
     */
    private void checkStorageSpace(String mode) {
        final OrangeConfig config = OrangeConfig.getInstance();
        float availableSpace = FileUtil.getAvailableStorage();
        int limitSpace;
        if ("record_mode_video".equals(mode)) {
            limitSpace = OrangeUtil.getVideoEditDiskCapacity(config);
        }else {
            limitSpace = OrangeUtil.getImageEditDiskCapacity(config);
        }
        if (availableSpace <= limitSpace) {
            new AlertDialogFragment.Builder()
                    .setTitle(R.string.taopai_storage_aviable_title)
                    .setMessage(R.string.taopai_storage_aviable_detail)
                    .setPositiveButton(R.string.taopai_storage_aviable_cancel)
                    .setNegativeButton(R.string.taopai_storage_aviable_confim)
                    .setCancelable(false)
                    .setButtonStyle(AlertDialogFragment.STYLE_LIGHT)
                    .create(mFragment, REQUEST_QUIT)
                    .showAllowingStateLoss(mFragment.getFragmentManager(), null);
        }
    }



    private final Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int propertyId) {
            switch (propertyId) {
                // selected paster changed
                case 15:
                    onStickerChanged();
                    break;
            }
        }
    };

    /**
     * Receives every session state notification by name. Unknown names are ignored, and the
     * command and play-state callbacks do nothing.
     */
    private IObserver observer = new IObserver() {
        public void onEditorDataChanged(String stateName) {
            switch (stateName) {
                case "state_data_videoSpeedChange":
                    refreshTimeline();
                    recordSettingsLayer.setSpeedLevel(recordEditor.getRecordSpeed());
                    break;
                // Only the first filter effect is used for the banner. A null or empty effect list
                // leaves the banner unchanged.
                case "state_data_filterchange":
                    List<EffectEditor.Effect> filterEffects = mEffectEditor.getEffects("type_filter");
                    if (filterEffects != null && filterEffects.size() > 0) {
                        FilterRes1 currentFilter = (FilterRes1) (filterEffects.get(0)).data;
                        showFilterName(currentFilter);
                    }
                    break;
                case "state_data_videoAspectratiochange":
                    // The ratio is read from the video editor for both the tracker and the
                    // settings view, so they always show the same value.
                    SocialRecordTracker.trackFrame(mVideoEditor.getCurrentRatio(), mParams);
                    recordSettingsLayer.setVideoRatio(mVideoEditor.getCurrentRatio());
                    break;
                case "state_data_flashlightStateChange":
                    recordSettingsLayer.doChangeFlashlight(cameraEditor.isFlashOn());
                    break;
                case "state_data_flashlightEnableChange":
                    recordSettingsLayer.setFlashEnabled(cameraEditor.isFlashLightEnable());
                    break;
                case "state_data_recordModeChange":
                    // The flag was set by applyRecordMode. update(false) then refreshes entry
                    // visibility without forcing template mode.
                    if (recordModeFromPicker) {
                        setModeWithAnimation(recordEditor.getRecordMode());
                    } else {
                        setModeSilently(recordEditor.getRecordMode());
                    }
                    update(false);
                    break;
                case "state_data_recordStateChange":
                    onRecordStateChanged();
                    break;
                case "state_data_cameraStateChange":
                    String cameraState = cameraEditor.getCameraState();
                    switch (cameraState) {
                        // Camera open is when the storage check runs, using the mode stored by
                        // checkPermissions. Flash availability is refreshed because it can differ
                        // per camera.
                        case "camera_state_open":
                            checkStorageSpace(pendingPermissionMode);
                            recordSettingsLayer.setFlashEnabled(cameraEditor.isFlashLightEnable());
                            break;
                        case "camera_state_configure":
                            // toggleCamera disables the record button, and in the shown code this
                            // configure state is where it is enabled again.
                            recordProcessLayer.enableRecordButton();
                            break;
                        case "camera_state_previewStart":
                            onPreviewStart();
                            break;
                    }
                    break;
                case "state_data_recordListChange":
                    onRecordListChanged();
                    break;
                case "state_data_timerModeChange":
                    // The self-timer's enabled state follows the model's speed-panel visibility
                    // flag.
                    recordProcessLayer.setSelfTimerEnabled(recorderModel.isSpeedPanelVisible());
                    break;
                case "state_data_recordMaxTimeChange":
                    refreshTimeline();
                    break;
                case "state_data_hasFontCameraFacing":
                    recordSettingsLayer.updateFrontCameraVisibility(true);
                    break;
                case "state_data_cameraFacingChange":
                    break;
            }
        }

        @Override
        public void onCommandResponse(String command, Object msg) {

        }

        @Override
        public void onPlayStateChanged(String stateName, Object msg) {

        }
    };

    /**
     * Uses false for both flags, so neither mode layout is hidden and no margins are changed.
     */
    private void setModeSilently(String mode) {
        switchRecordMode(mode, false, false);
    }

    /**
     * Uses true for both flags, which hides both mode layouts and moves the zero-margin layout
     * params onto the visible mode view.
     */
    private void setModeWithAnimation(String mode) {
        switchRecordMode(mode, true, true);
    }

    /**
     * Reached through the timeline's completion callback. Setting the pause state makes the editor
     * notify the observer, which then runs the pause branch of onRecordStateChanged.
     */
    private void onRecordLimitReached() {
        recordEditor.setRecordState("record_cap_pause");
    }

    private void onStickerChanged() {
        // Stored in a field so that a sticker file arriving later is applied only while its item
        // is still the selection. A null selection removes all paster decorations instead.
        pendingPasterItem = recorderModel.getCatalogNavigation().getSelectedBean();
        final PasterItemBean item = pendingPasterItem;
        if (null != item) {
            // The callback receives either the unzipped file or a throwable. applySticker ignores
            // a null file, so a failed unzip adds nothing. The hardware check decides the second
            // argument to unzip.
            JsonParse.unzip(item.zipPath, isStickerSupported())
                    .subscribe((file, throwable) -> applySticker(file, item));
        } else {
            // Deselecting clears every paster decoration, not only the last one applied.
            mDecorationEditor.clearDecorations("type_paster");
        }
    }

    /**
     * Returns true only when the remote switch is "true", a numeric level is configured, and the
     * device's memory level is non-zero and no higher than that level. Example: with the switch
     * set to "true" and the level set to "2", a device at level 1 gives true, at level 3 gives
     * false, and at level 0 gives false. Any exception, such as a non-numeric level, also gives
     * false.
     */
    private boolean isStickerSupported() {
        try {
            String hwLimit = OrangeUtil.getHardwareLimitSwitch();
            String deviceLevel = OrangeUtil.getHardwareLimitLevel();
            if (TextUtils.isEmpty(hwLimit)) {
                return false;
            }
            if (!Boolean.parseBoolean(hwLimit)) {
                return false;
            }
            if (TextUtils.isEmpty(deviceLevel)) {
                return false;
            }
            AliHAHardware.MemoryInfo memoryInfo = AliHAHardware.getInstance().getMemoryInfo();
            int level = Integer.parseInt(deviceLevel);
            if (memoryInfo.deviceLevel > level) {
                return false;
            }
            if (memoryInfo.deviceLevel != 0) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * The record button is disabled before the camera switches, so recording cannot start while
     * the camera is being reconfigured.
     */
    private void toggleCamera() {
        recordProcessLayer.disableRecordButton();
        recordSettingsLayer.toggleCamera();
    }

    /**
     * Passing true sets recordMode to template, and it stays so until switchRecordMode sets
     * another mode. The landscape tip shows only when it was not dismissed, nothing is recording,
     * the ratio is landscape and the screen is not rotated. The top bar hides while recording, or
     * when a landscape ratio is also rotated.
     */
    private void update(boolean templateDataValid) {
        if (templateDataValid) {
            recordMode = "record_mode_template";
        }

        if (landscapeTipsView != null) {
            landscapeTipsView.setVisibility(!recorderModel.isLandscapeTipsDismissed() && !recordEditor.isRecording() && recorderModel.isLandscapeRatio() && !recorderModel.isRotated() ? View.VISIBLE : View.INVISIBLE);
        }
        if (topFunctionView != null) {
            topFunctionView.setVisibility(!recordEditor.isRecording() && (!recorderModel.isLandscapeRatio() || !recorderModel.isRotated()) ? View.VISIBLE : View.INVISIBLE);
        }

        // Import is offered only before the first clip, outside template mode, when not
        // blacklisted by remote config and when the picker button is enabled. Preview instead
        // needs at least one clip and the preview feature bit.
        recordProcessLayer.setImportedVisible( !recordEditor.isRecording() && recorderModel.isClipEmpty() && !OrangeUtil.isImportBlackListed() && !templateDataValid && mParams.hasRecordVideoPickerButton());
        recordProcessLayer.setPreviewVisible( !recordEditor.isRecording() && !recorderModel.isClipEmpty() && mParams.hasFeatureBit(TaopaiParams.FEATURE_RECORD_UI_PREVIEW) );

        recordBusinessLayer.setFilterEntryVisible(!recordEditor.isRecording() && mParams.hasRecordFilterEntry());
        recordBusinessLayer.setPasterEntryVisible(!recordEditor.isRecording() && !mParams.pasterEntryOff);
        recordBusinessLayer.setMusicEntryVisible(!"record_mode_pic".equals(recordMode) && !recordEditor.isRecording() && recorderModel.isClipEmpty() && !mParams.recordMusicOff);

        // Template mode always hides the side entrance. In video mode it shows only before any
        // clip and while idle. In photo mode it is left as it was.
        if (templateDataValid) {
            recordBusinessLayer.setSideEntranceVisible(false);
        } else if ("record_mode_video".equals(recordMode)) {
            recordBusinessLayer.setSideEntranceVisible(recorderModel.isClipEmpty() && !recordEditor.isRecording());
        }
    }

    /**
     * Moves the "choosed" mark from the current filter to the filter at newFilterIndex, tells the
     * filter manager about the click at that filter's position in its list, and then applies the
     * new filter as the only type_filter effect through the effect editor.
     */
    private void updateCurrentFilter(FilterRes1 currentFilter, int newFilterIndex) {
        currentFilter.choosed = false;
        FilterRes1 newFilter = recorderModel.getFilterManager().getResArrayList().get(newFilterIndex);
        if (newFilter != null) {
            newFilter.choosed = true;

            int index = mFilterManager.getResArrayList().indexOf(newFilter);
            if (index != -1) {
                mFilterManager.onItemOnClick(newFilter, index);
            }
        }

        EffectEditor.Effect effect = new EffectEditor.Effect();
        effect.type = "type_filter";
        effect.data = newFilter;

        mEffectEditor.applyEffect(effect);
    }

    /**
     * Hides the filter-name banner for any message, but only UPDATE_FILTER is ever posted.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mFilterNameTxt != null) {
            findViewById(R.id.taopai_filter_name_layout).setVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * A RESULT_OK from either REQUEST_QUIT dialog pauses an active recording before finishing, so
     * capture is stopped through the editor rather than cut off by the activity ending. Other
     * request codes go to the business and process layers only.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_QUIT:
                if (Activity.RESULT_OK == resultCode) {
                    if (recordEditor.getRecordState().equals("record_cap_start")) {
                        recordEditor.setRecordState("record_cap_pause");
                    }
                    getActivity().finish();
                }
                break;
            default:
                recordBusinessLayer.onActivityResult(requestCode, resultCode, data);
                recordProcessLayer.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Refreshes only the time text of the timeline binding. It is called when the speed or the
     * maximum time changes, since both change the displayed limit.
     */
    public void refreshTimeline() {
        bindingTimeline.updateTimeText();
    }

    /**
     * The overlay view is looked up in the host activity, not in this layer's view. Touch input is
     * locked when filters are turned off for recording.
     */
    public void initCameraOverlay() {
        View overlayView = mFragment.getActivity().findViewById(R.id.camera_overlay);
        bindingCameraOverlay = new CameraOverlayBinding((BaseActivity) mFragment.getActivity(), overlayView, cameraEditor.getCameraClient());
        bindingCameraOverlay.setTouchLocked(mParams.recordFilterOff);
        bindingCameraOverlay.setOverlayListener(new CameraOverlayBinding.ICameraOverlayListener() {
            @Override
            public void onTouch(MotionEvent event) {
                // Masking with ACTION_MASK removes the pointer index bits, so a release from any
                // pointer restarts the banner hide timer.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        mHandler.removeMessages(UPDATE_FILTER);
                        mHandler.sendEmptyMessageDelayed(UPDATE_FILTER, DISPLAY_TIME);
                        break;
                }
            }

            @Override
            public void updateFilter(int gesture) {
                // Swipes change the filter only when a filter manager exists, nothing is
                // recording, the filter entry is enabled and a filter effect is already applied.
                // Gesture 0 moves forward and any other value moves back, wrapping at both ends.
                // Example with 5 filters: forward from index 4 goes to 0, and back from index 0
                // goes to 4.
                if (recorderModel.getFilterManager() != null && !recordEditor.isRecording() && mParams.hasRecordFilterEntry()) {
                    List<EffectEditor.Effect> filterEffects = mEffectEditor.getEffects("type_filter");

                    if (filterEffects == null || filterEffects.size() <= 0) {
                        return;
                    }
                    FilterRes1 currentFilter = (FilterRes1) (filterEffects.get(0)).data;
                    int currentIndex = currentFilter.filterIndex;
                    FilterRes1 filter = recorderModel.getFilterManager().getResArrayList().get(currentIndex);
                    if (gesture == 0) {
                        if (currentIndex < recorderModel.getFilterManager().getResArrayList().size() - 1) {
                            updateCurrentFilter(filter, currentIndex + 1);
                        } else if (currentIndex == recorderModel.getFilterManager().getResArrayList().size() - 1) {
                            updateCurrentFilter(filter, 0);
                        }
                    } else {
                        if (currentIndex > 0) {
                            updateCurrentFilter(filter, currentIndex - 1);
                        } else if (currentIndex == 0) {
                            updateCurrentFilter(filter, recorderModel.getFilterManager().getResArrayList().size() - 1);
                        }
                    }
                }
                // The slide is tracked for every gesture, including ones that did not change the
                // filter.
                SocialRecordTracker.trackFilterSlide(mParams);
            }
        });
    }

    /**
     * Chooses one of three states. If undo or save is possible, the process layer's limit handling
     * runs and the confirm button is hidden. With no clips, the controls available before
     * recording are shown again, and outside template mode the model layout and ratio picker come
     * back. Otherwise clips exist: confirm is shown and the speed picker is hidden. update and the
     * music entry are then refreshed in every case.
     */
    public void onRecordListChanged() {
        if (recorderModel.canUndoClip() || recorderModel.isClipSavable()) {
            recordProcessLayer.onRecordLimitReached();
            recordProcessLayer.setRecordOkVisible(false);
        }
        else if (recorderModel.isClipEmpty()) {
            recordProcessLayer.setDeleteLastClipVisible(false);

            if (!recordMode.equals("record_mode_template")) {
                recordSettingsLayer.setModelLayoutVisible(true);
                recordSettingsLayer.updateRatioVisibility(true);
            }

            recordProcessLayer.setTimelineVisible(false);
            recordSettingsLayer.updateShiftSpeedVisibility(true);
            recordProcessLayer.setRecordOkVisible(false);
            recordProcessLayer.onClipListChanged();
        } else {
            recordProcessLayer.setRecordOkVisible(true);
            recordSettingsLayer.updateShiftSpeedVisibility(false);
            recordProcessLayer.onClipListChanged();
        }

        update(recordMode.equals("record_mode_template"));
        updateMusicButton();
    }

    public void onPreviewStart() {
        // Runs each time the preview starts, including after a camera switch, so focus is reset to
        // the center of the new preview.
        bindingCameraOverlay.autoFocusCenter();
    }

    /**
     * Every non-null close interceptor is run. The loop does not stop early, so each one runs even
     * after another has intercepted. If any returns a result with intercept set, the back click is
     * consumed and no dialog appears.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            CIntercepterEngine intercepterEngine = CIntercepterEngine.getInstance();
            boolean intercept = false;
            for (IContainerIntercepter intercepter : intercepterEngine.closeIntercepters) {
                if (null != intercepter) {
                    CIntercepterResult result = intercepter.execute();
                    if (result != null) {
                        if (result.intercept) {
                            intercept = true;
                        }
                    }
                }
            }

            if (!intercept) {
                RecordPageTracker.TRACKER.trackReturnClick();
                processBack();
            }
        }
    }

    /**
     * The dialog text depends on whether the editor is in picture mode. The positive answer comes
     * back as REQUEST_QUIT with RESULT_OK and finishes the activity in onActivityResult.
     */
    public void processBack() {
        int msgId = recordEditor.isPicMode() ? R.string.taopai_recorder_dlg_record_quit_image_message : R.string.taopai_recorder_dlg_record_quit_message;
        new AlertDialogFragment.Builder()
                .setMessage(msgId)
                .setPositiveButton(R.string.taopai_recorder_dlg_record_quit_confirm)
                .setNegativeButton(R.string.taopai_cancel)
                .setCancelable(false)
                .setButtonStyle(AlertDialogFragment.STYLE_LIGHT)
                .create(mFragment, REQUEST_QUIT)
                .showAllowingStateLoss(mFragment.getFragmentManager(), null);
    }

    public void onPause() {
        recordProcessLayer.onPause();
    }

    /**
     * Restores the controls shown before recording. It also hides the speed panel, applies the
     * session's default aspect ratio and lets the process layer rebuild its clip list.
     */
    public void resetForNewRecord() {
        recordSettingsLayer.updateRatioVisibility(true);
        recordSettingsLayer.updateShiftSpeedVisibility(true);
        recordSettingsLayer.updateFrontCameraVisibility(true);
        updateMusicButton();
        recordBusinessLayer.setPasterEntryVisible(!mParams.pasterEntryOff);
        recordBusinessLayer.setFilterEntryVisible(mParams.hasRecordFilterEntry());
        recordSettingsLayer.updateSelfTimerVisibility(true);
        recorderModel.setSpeedPanelVisible(false);
        recordSettingsLayer.setVideoRatio(mParams.defaultAspectRatio);
        recordProcessLayer.onClipListChanged();
    }

    final void onTimelineLimitReached() {
        onRecordLimitReached();
    }

    /**
     * Only a non-null file for the item still selected adds a decoration.
     */
    private void applySticker(final File file, final PasterItemBean item) {
        // The comparison is by reference, so an older unzip that finishes after a newer selection
        // does not match pendingPasterItem and is dropped.
        if (null != file && null != item && item == pendingPasterItem) {
            StickerTrack track = mDecorationEditor.createStickerTrack(file, item.tid, item.name);
            DecorationEditor.Decoration decoration = new DecorationEditor.Decoration();
            decoration.type = "type_paster";
            decoration.track = track;
            mDecorationEditor.applyDecoration(decoration);
        }
    }

    /**
     * Releases the sub-layers before detaching the observer. Notifications stop only once
     * removeObserver has run, and it is skipped when the session is null.
     */
    public void onDestroy() {
        recordSettingsLayer.onDestory();
        recordBusinessLayer.onDestory();
        recordProcessLayer.onDestroy();
        if (mediaEditorSession != null) {
            mediaEditorSession.removeObserver(observer);
        }
    }
}
