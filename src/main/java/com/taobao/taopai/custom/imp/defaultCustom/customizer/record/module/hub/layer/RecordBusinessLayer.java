/*
 * Drives the side controls of the recording screen: the filter, sticker and music buttons plus a
 * slot for a customizer-supplied entrance view. At construction it looks up the tool customizer
 * and its entrance descriptors, binds the views, then sets each button's visibility from
 * TaopaiParams. Clicks open the beauty filter pane, the sticker pane or the music flow. Music goes
 * straight to an editing dialog, or, when none is set yet, to the music page with request code 5,
 * whose result returns through onActivityResult. Mode and state callbacks from the owner swap or
 * hide the entrance view.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.beautyfilter.BeautyFilterManager;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.capture.PasterManager;
import com.taobao.taopai.business.module.music.TPMusicDialogFragment;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.music2.TPSelectMusicActivity;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.mediaeditor.AudioEditor;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.custom.api.TaopaiCustomizer;
import com.taobao.taopai.custom.api.record.MediaCaptureToolCustomizer;
import com.taobao.taopai.custom.api.record.descriptor.EntranceDescriptor;
import com.taobao.taopai.social.SocialRecordTracker;

import java.util.Map;

import javax.inject.Inject;

public class RecordBusinessLayer extends BasicViewLayer implements View.OnClickListener {
    private final TaopaiParams mTaopaiParams;
    private final RecorderModel recorderModel;
    private final BeautyFilterManager beautyFilterManager;
    private PasterManager pasterManager;
    private LayoutParams buttonLayoutParams;

    private Handler mMainHandler;
    private Fragment mFragment;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout sideEntranceLayout;
    private MediaEditorSession editorSession;
    private AudioEditor mAudioEditor;
    private TextView filterTextView;
    private TextView addMusicView;
    private TextView addPasterView;
    private EntranceDescriptor videoModeEntrance;
    private EntranceDescriptor photoModeEntrance;
    private EntranceDescriptor musicEntrance;
    private EntranceDescriptor pasterEntrance;
    /**
     * Descriptor whose view is currently shown in sideEntranceLayout; switchEntrance compares
     * against it and does nothing when asked for the same one again.
     */
    private EntranceDescriptor currentEntrance;
    /**
     * Stays null when the customizer registered under key 1 is not a MediaCaptureToolCustomizer,
     * and in that case mode changes never switch entrances.
     */
    private MediaCaptureToolCustomizer toolCustomizer;

    @Inject
    public RecordBusinessLayer(View contentView, Fragment fragment, TaopaiParams params, RecorderModel model, MediaEditorSession editorSession) {
        super(contentView.getContext(), contentView);
        mTaopaiParams = params;
        this.recorderModel = model;
        beautyFilterManager = new BeautyFilterManager(contentView.findViewById(R.id.pane_filter), mTaopaiParams, model, model.getFilterManager());

        this.editorSession = editorSession;
        this.mAudioEditor = editorSession.getAudioEditor();
        mFragment = fragment;
        mLayoutInflater = LayoutInflater.from(contentView.getContext());
        mMainHandler = new Handler(Looper.getMainLooper());
        // Order matters: descriptors are collected first, and initView then binds
        // sideEntranceLayout, buttonLayoutParams and the three buttons. Only after that do
        // initFilter, initPaster and updateMusicEntryVisibility change those buttons, which would
        // still be null before initView.
        collectEntranceDescriptors();
        initView();
        initFilter();
        initPaster();
        updateMusicEntryVisibility();
    }

    private void updateMusicEntryVisibility() {
        setMusicEntryVisible(!mTaopaiParams.recordMusicOff);
    }

    private void openMusicChooser() {
        // A music track already set on the audio editor goes straight to the edit dialog.
        // Otherwise the music page opens with request code 5, which onActivityResult matches to
        // show the dialog for the chosen track.
        MusicInfo musicInfo = mAudioEditor.getMusicInfo();
        if (musicInfo != null) {
            showMusicDialog(musicInfo);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("taopai_enter_param", mTaopaiParams);
            TPControllerInstance.getAdapter(getActivity()).nextTo(mFragment, PageUrlConstants.musicUrl, bundle, 5, "musicChoose");
        }
    }

    private void collectEntranceDescriptors() {
        TaopaiCustomizer custom = CustomManager.getInstance().getCustomizer(1);
        if (custom instanceof MediaCaptureToolCustomizer) {
            toolCustomizer = (MediaCaptureToolCustomizer) custom;
        }
        if (null != toolCustomizer) {
            // Each descriptor is tested against all four types, so one descriptor can fill several
            // slots, and a later descriptor with the same type replaces an earlier one.
            for (final EntranceDescriptor entrance : toolCustomizer.getEntrances()) {
                if (entrance.hasEntranceType(0)) {
                    videoModeEntrance = entrance;
                }
                if (entrance.hasEntranceType(1)) {
                    photoModeEntrance = entrance;
                }
                if (entrance.hasEntranceType(3)) {
                    musicEntrance = entrance;
                }
                if (entrance.hasEntranceType(2)) {
                    pasterEntrance = entrance;
                }
            }
        }
    }

    private void switchEntrance(EntranceDescriptor descriptor) {
        if (currentEntrance != descriptor) {
            currentEntrance = descriptor;
            // Clearing first means the layout holds at most one entrance view after the switch.
            sideEntranceLayout.removeAllViews();
            View view = toolCustomizer.getEntranceView(descriptor, mLayoutInflater);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                ViewParent parent = view.getParent();
                if (parent == null) {
                    sideEntranceLayout.addView(view, buttonLayoutParams);
                } else if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(view);
                    sideEntranceLayout.addView(view, buttonLayoutParams);
                }
            }
        }
    }

    private void showMusicDialog(MusicInfo musicInfo) {
        TPMusicDialogFragment fragment = new TPMusicDialogFragment();
        fragment.show(mFragment.getChildFragmentManager(), "tp");
        // Music preview is muted while the dialog is open; saveMusic, registered below as the
        // dialog's callback, unmutes it.
        mAudioEditor.setMusicPreviewMuted(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TPMusicDialogFragment.TP_MUSIC_MUSIC_INFO, musicInfo);
        bundle.putSerializable("taopai_enter_param", mTaopaiParams);
        fragment.setArguments(bundle);
        fragment.registerTpMusicFragment(this::saveMusic);
    }

    private void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setTouchEnabled(boolean enable) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("state", "record_state_touch_enable");
        params.put("data", enable);
    }

    private void initFilter() {
        setFilterEntryVisible(mTaopaiParams.hasRecordFilterEntry());
        beautyFilterManager.setDismissListener(this::onFilterDismiss);
    }

    private void initPaster() {
        setPasterEntryVisible(!mTaopaiParams.pasterEntryOff);

        pasterManager = new PasterManager(
                findViewById(R.id.pane_sticker),
                recorderModel.getCatalogNavigation(), mTaopaiParams);
        pasterManager.setDismissListener(this::onPasterDismiss);
    }

    private void initView() {
        buttonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        sideEntranceLayout = findViewById(R.id.ly_btn_side_entrance);

        filterTextView = findViewById(R.id.taopai_recorder_filter_text);
        addMusicView = findViewById(R.id.img_add_music);
        addPasterView = findViewById(R.id.img_add_paster);

        // All three buttons route to onClick, which tells them apart by view id.
        filterTextView.setOnClickListener(this);
        addPasterView.setOnClickListener(this);
        addMusicView.setOnClickListener(this);
    }

    /**
     * Pairs with the setTouchEnabled(false) call made when the sticker pane is opened from
     * onClick.
     */
    final void onPasterDismiss() {
        this.setTouchEnabled(true);
    }

    final void onFilterDismiss() {
        this.setTouchEnabled(true);
    }

    /**
     * Stores the chosen music even when it is null. The track range is applied from in, out and
     * scroll only when musicAttr is present, and preview sound is restored in every case.
     */
    final void saveMusic(MusicInfo musicInfo, String localPath) {
        mAudioEditor.setMusicInfo(musicInfo);
        if(musicInfo != null && musicInfo.musicAttr != null) {
            mAudioEditor.updateAudioTrack(musicInfo.musicAttr.in, musicInfo.musicAttr.out, musicInfo.musicAttr.scroll);
        }
        mAudioEditor.setMusicPreviewMuted(false);
    }

    public void setOnionPoseVisible(boolean visible) {
        // Only an entrance whose id is "onionPose" is toggled, but the pose tracker still records
        // a show whenever visible is true, even when no such entrance is current.
        if (null != toolCustomizer && null != currentEntrance && "onionPose".equals(currentEntrance.entranceId)) {
            View view = toolCustomizer.getEntranceView(currentEntrance, mLayoutInflater);
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible) {
            SocialRecordTracker.showPose(mTaopaiParams);
        }
    }

    public final void setSideEntranceVisible(boolean visible) {
        sideEntranceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFilterEntryVisible(boolean visible) {
        setViewVisible(filterTextView, visible);
    }

    public void setPasterEntryVisible(boolean visible) {
        setViewVisible(addPasterView, visible);
    }

    public void setMusicEntryVisible(boolean visible) {
        setViewVisible(addMusicView, visible);
    }

    /**
     * Only "record_cap_start" is handled, and it hides the side entrance; nothing here shows it
     * again, which is left to setSideEntranceVisible.
     */
    public final void onRecordStateChanged(String state) {
        switch (state) {
        case "record_cap_start":
            sideEntranceLayout.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * The customizer's module for the new mode is cleared first. Then "record_mode_pic" and
     * "record_mode_video" switch the side entrance, and any other mode only clears.
     */
    public final void onRecordModeChanged(String params) {
        if(null != toolCustomizer) {
            toolCustomizer.clearModule(params);
            if("record_mode_pic".equals(params)) {
                switchEntrance(photoModeEntrance);
            } else if ("record_mode_video".equals(params)) {
                switchEntrance(videoModeEntrance);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored; request code 5 is the one that
        // openMusicChooser starts.
        if (null == data || resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case 5:
            MusicInfo musicInfo = TPSelectMusicActivity.getMusicInfo(data);
            showMusicDialog(musicInfo);
            RecordPageTracker.TRACKER.trackMusicEdit(mTaopaiParams);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The filter and sticker buttons turn touch off while their pane is open; onFilterDismiss
        // and onPasterDismiss turn it back on.
        if (vId == R.id.taopai_recorder_filter_text) {
            beautyFilterManager.show();
            setTouchEnabled(false);
            SocialRecordTracker.trackRecordFilterEntry(mTaopaiParams);
        } else if (vId == R.id.img_add_paster) {
            pasterManager.open();
            setTouchEnabled(false);
        } else if (vId == R.id.img_add_music) {
            openMusicChooser();
            SocialRecordTracker.trackMusic(mTaopaiParams);
        }
    }

    public void onDestory() {
        mLayoutInflater = null;
        pasterManager.destroy();
    }
}
