/*
 * Holds the settings buttons on the recording screen: aspect ratio, flash, self timer, shift
 * speed, camera flip, and the picture or video mode tabs. The constructor looks up the views, sets
 * up the ratio icons and speed panel, and sets the first visibility of each button. Button taps
 * come to onClick, which forwards them to the camera, video or record editors from the shared
 * MediaEditorSession. The update*Visibility methods combine a permission flag passed in by the
 * caller with the switch-off flags in TaopaiParams. Call onDestory when the layer goes away so the
 * session observer is removed.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.ShiftSpeedManager;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.CameraEditor;
import com.taobao.taopai.container.edit.mediaeditor.RecordEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.social.SocialRecordTracker;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class RecordSettingsLayer extends BasicViewLayer implements View.OnClickListener {
    /**
     * Maps each ratio code allowed by TaopaiParams to its icon. Only its size is read, in
     * updateRatioVisibility, to decide whether there is more than one ratio to cycle through.
     */
    private HashMap<Integer, Integer> aspectRatioIcons = new HashMap<>();
    private HashMap<Integer, Integer> picAspectRatioIcons = new HashMap<>();
    private ImageView ratioView;
    private ImageView selfTimerView;
    private ImageView shiftSpeedView;
    private ShiftSpeedManager shiftSpeedManager;
    /**
     * Read only by updateRatioVisibility, so the ratio button stays hidden while recording.
     */
    private boolean recording = false;
    private ImageView mFlashImageView;
    private ImageView mFrontImageView;
    private TaopaiParams mTaopaiParams;
    private VideoEditor mVideoEditor;
    private CameraEditor cameraEditor;
    private RecordEditor recordEditor;
    private LinearLayout picLayout;
    private LinearLayout videoLayout;
    private LinearLayout modelLayout;
    private TextView picTextView;
    private TextView videoTextView;
    private View picView;
    private View videoView;

    private IObserver observer = new IObserver() {
        @Override
        public void onCommandResponse(String method, Object arg) {

        }

        @Override
        public void onPlayStateChanged(String name, Object arg) {

        }

        @Override
        public void onEditorDataChanged(String name) {

            switch (name) {

                case "state_data_recordModeChange":
                    break;
            }
        }
    };
    private MediaEditorSession editorSession;

    public RecordSettingsLayer(Context context, View recordRoot, TaopaiParams taopaiParams, MediaEditorSession editorSession) {
        super(context, recordRoot);
        this.mTaopaiParams = taopaiParams;
        this.editorSession = editorSession;
        this.cameraEditor = this.editorSession.getCameraEditor();
        this.recordEditor = this.editorSession.getRecordEditor();
        this.mVideoEditor = this.editorSession.getVideoEditor();


        // The observer stays registered on the session until onDestory removes it.
        this.editorSession.addObserver(observer);
        // initView must run first because every later step uses the looked-up views.
        // initAspectRatioIcons must run before updateRatioVisibility because the ratio button is
        // shown only when the map holds more than one entry.
        initView();
        initAspectRatioIcons();
        initPicAspectRatioIcons();
        updateRatioVisibility(true);
        setVideoRatio(mTaopaiParams.defaultAspectRatio);
        // The speed manager is created after the views, so hideShiftSpeed checks for null in case
        // it runs earlier.
        shiftSpeedManager = new ShiftSpeedManager(findViewById(R.id.rl_shift_speed_root), this.recordEditor);
        updateFrontCameraVisibility(true);
        updateShiftSpeedVisibility(true);
    }


    private void initPicAspectRatioIcons() {
        if (mTaopaiParams.hasAspectPicRatio(1)) {
            picAspectRatioIcons.put(1, R.drawable.taopai_social_ratio_9_16);
        }
        if (mTaopaiParams.hasAspectPicRatio(8)) {
            picAspectRatioIcons.put(8, R.drawable.taopai_social_ratio_3_4);
        }
        if (mTaopaiParams.hasAspectPicRatio(2)) {
            picAspectRatioIcons.put(2, R.drawable.taopai_social_ratio_1_1);
        }
        if (mTaopaiParams.hasAspectPicRatio(4)) {
            picAspectRatioIcons.put(4, R.drawable.taopai_social_ratio_16_9);
        }
    }



    /**
     * 切换视频比例
     */
    private void cycleVideoRatio() {
        // The video editor picks the next ratio. This method does not change ratioView's icon;
        // setVideoRatio has to be called separately for that.
        int ratio = mVideoEditor.getNextRatio();
        mVideoEditor.setVideoRatio(ratio);
    }

    /**
     * Adds only the ratios the params allow. For example, if only 1 and 4 are allowed, the map
     * gets two entries and the ratio button can be shown; with one entry it stays hidden.
     */
    private void initAspectRatioIcons() {
        if (mTaopaiParams.hasAspectRatio(1)) {
            aspectRatioIcons.put(1, R.drawable.taopai_social_ratio_9_16);
        }
        if (mTaopaiParams.hasAspectRatio(8)) {
            aspectRatioIcons.put(8, R.drawable.taopai_social_ratio_3_4);
        }
        if (mTaopaiParams.hasAspectRatio(2)) {
            aspectRatioIcons.put(2, R.drawable.taopai_social_ratio_1_1);
        }
        if (mTaopaiParams.hasAspectRatio(4)) {
            aspectRatioIcons.put(4, R.drawable.taopai_social_ratio_16_9);
        }
    }

    ////////////////
    /// view visiable control

    private void setVisible(View view, boolean show) {
        // GONE, not INVISIBLE, so a hidden button takes up no layout space.
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The casts throw ClassCastException if the layout gives any of these ids a different view
     * type. Every listener set here is this layer, so all taps go through onClick.
     */
    private void initView() {
        ratioView = (ImageView) findViewById(R.id.taopai_record_ratio);
        mFlashImageView = (ImageView) findViewById(R.id.btn_toggle_flash);
        selfTimerView = (ImageView) findViewById(R.id.taopai_recorder_self_timer_text);
        shiftSpeedView = (ImageView) findViewById(R.id.taopai_recorder_shift_speed_text);
        mFrontImageView = (ImageView) findViewById(R.id.taopai_record_video_camera_rotate_img);
        picTextView = (TextView) findViewById(R.id.taopai_social_modle_pic_textview);
        videoTextView = (TextView) findViewById(R.id.taopai_social_modle_video_textview);
        picView = findViewById(R.id.taopai_social_modle_pic_view);
        videoView = findViewById(R.id.taopai_social_modle_video_view);
        picLayout = (LinearLayout) findViewById(R.id.taopai_social_modle_pic_layout);
        videoLayout = (LinearLayout) findViewById(R.id.taopai_social_modle_video_layout);

        modelLayout = (LinearLayout) findViewById(R.id.taopai_social_modle_layout);

        ratioView.setOnClickListener(this);
        mFlashImageView.setOnClickListener(this);
        selfTimerView.setOnClickListener(this);
        shiftSpeedView.setOnClickListener(this);
        mFrontImageView.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
    }


    /**
     * 隐藏如下按钮
     * 拍摄比例
     * 闪光
     * 摄像头
     * 自拍
     * 慢速
     */
    public void hideRecordControls(){
        // Hides the buttons directly. A later update*Visibility call can show one again.
        ratioView.setVisibility(View.GONE);
        mFlashImageView.setVisibility(View.GONE);
        selfTimerView.setVisibility(View.GONE);
        shiftSpeedView.setVisibility(View.GONE);
        mFrontImageView.setVisibility(View.GONE);
    }

    public void hideShiftSpeed() {
        if (null != shiftSpeedManager) {
            shiftSpeedManager.hide();
        }
    }

    public void doChangeFlashlight(boolean isSelected) {
        // Only marks the button as selected. The camera flash itself is toggled in onClick.
        mFlashImageView.setSelected(isSelected);
    }

    /**
     * Only stores the flag. The caller has to call updateRatioVisibility afterwards for the ratio
     * button to change.
     */
    public void setRecording(boolean isRecording) {
        this.recording = isRecording;
    }

    public void setFlashEnabled(boolean isEnabled) {
        if (mFlashImageView != null) {
            mFlashImageView.setEnabled(isEnabled);
        }
    }

    public void updateFlashVisibility(boolean hasPermission) {
        // Shown only if the caller grants permission and the params do not turn the flash off.
        boolean show = hasPermission && !mTaopaiParams.recordFlashOff;

        setVisible(mFlashImageView, show);
    }

    public void updateFrontCameraVisibility(boolean hasFrontPermission) {
        boolean show = hasFrontPermission && !mTaopaiParams.recordCamRotateOff;
        // Also needs the device to report a front-facing camera, so a device without one never
        // shows the flip button.
        setVisible(mFrontImageView, cameraEditor.hasFrontFacingCamera() && show);
    }

    public void updateShiftSpeedVisibility(boolean hasShiftSpeedPermission) {

        setVisible(shiftSpeedView, !mTaopaiParams.isSpeedEntryOff() && hasShiftSpeedPermission);
    }

    public void updateSelfTimerVisibility(boolean hasPermission) {
        boolean show = hasPermission && !mTaopaiParams.recordTimerOff;
        setVisible(selfTimerView, show);
    }

    public void updateRatioVisibility(boolean show) {
        // All four conditions must hold. For example, with the mode not locked, two icons, not
        // recording and show true, the button is visible (unless recordRatioOff is set). If
        // recording is true, it is hidden.
        boolean isShow = !mVideoEditor.isAspectRatioModeLocked()
                && aspectRatioIcons.size() > 1
                && !recording
                && show;

        setVisible(ratioView, isShow && !mTaopaiParams.recordRatioOff);
    }

    public void setPicViewVisible(boolean isShow) {
        setVisible(picView, isShow);
    }

    public void setVideoViewVisible(boolean isShow) {
        setVisible(videoView, isShow);
    }

    public void setPicLayoutVisible(boolean isShow) {
        setVisible(picLayout, isShow);
    }

    public void setVideoLayoutVisible(boolean isShow) {
        setVisible(videoLayout, isShow);
    }

    /**
     * 设置录制模式图标是否显示
     */
    public void setModelLayoutVisible(boolean isShow) {
        setVisible(modelLayout, isShow);
    }

    public void setPicTextColor(int colorId) {
        // colorId is a color resource id, which ContextCompat.getColor resolves. A raw ARGB value
        // instead of an id makes the lookup throw Resources.NotFoundException.
        picTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setVideoTextColor(int colorId) {
        videoTextView.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.btn_toggle_flash) {
            // Flips the flash from the camera editor's current state, not from this button's
            // selected state.
            cameraEditor.setFlashOn(!cameraEditor.isFlashOn());
        } else if (id == R.id.taopai_record_ratio) {
            cycleVideoRatio();
        } else if (id == R.id.taopai_record_video_camera_rotate_img) {
            toggleCamera();
        } else if (id == R.id.taopai_recorder_shift_speed_text) {
            // Opens the speed panel and records the tap for tracking.
            shiftSpeedManager.show();
            SocialRecordTracker.trackSpeed(mTaopaiParams);
        } else if (id == R.id.taopai_social_modle_pic_layout) {
            // Tracks the mode switch before telling the record editor to change mode.
            SocialRecordTracker.trackModeSwitch(mTaopaiParams);
            recordEditor.setRecordMode("record_mode_pic");
        } else if (id == R.id.taopai_social_modle_video_layout) {
            SocialRecordTracker.trackModeSwitch(mTaopaiParams);
            recordEditor.setRecordMode("record_mode_video");
        }
    }

    public void onDestory() {

        // Without this call the session keeps a reference to the observer and so to this layer.
        editorSession.removeObserver(observer);
    }

    public void setSpeedLevel(int level) {
        // shiftSpeedManager is set in the constructor, so it is non-null here once construction is
        // finished.
        shiftSpeedManager.setSpeedLevel(level);
    }

    public void setVideoRatio(int ratio) {
        // Ratio codes with no case below leave the current icon unchanged.
        switch (ratio) {
            case 1:
                ratioView.setImageResource(R.drawable.taopai_social_ratio_9_16);
                break;
            case 8:
                ratioView.setImageResource(R.drawable.taopai_social_ratio_3_4);
                break;
            case 2:
                ratioView.setImageResource(R.drawable.taopai_social_ratio_1_1);
                break;
            case 4:
                ratioView.setImageResource(R.drawable.taopai_social_ratio_16_9);
                break;
        }
    }

    public View getPicView() {
        return picView;
    }

    public View getVideoView() {
        return videoView;
    }

    /**
     * 切换摄像头
     */
    public void toggleCamera() {
        cameraEditor.switchCamera();
        // Reads the camera facing after the switch, so tracking records the lens now in use.
        SocialRecordTracker.trackCameraLens(mTaopaiParams, cameraEditor.getCameraFacing());

    }

    /**
     * Non-static inner class, so each instance needs an enclosing RecordSettingsLayer.
     */
    public class SupportRatioModel {
        public int drawableId;
        public int ratio;

        public SupportRatioModel(int drawableId, int ratio) {
            this.drawableId = drawableId;
            this.ratio = ratio;
        }
    }
}
