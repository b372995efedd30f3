/*
 * Runs the video editing screen for one session project. `init` sets up the session mission, the
 * injected component and the `EditorModel`, then waits for media permissions. Once they are
 * granted, it validates the data, builds the views and a `CompositingPlayer` on a surface, and
 * fills the edit area with either feature tabs or a strip of preview tags. Player time and state
 * reach the screen through property callbacks from the model. The next button saves the model and
 * routes to a merge page carrying the result bundle. Back either finishes at once or asks for
 * confirmation through a dialog whose answer returns via `onActivityResult`.
 */
package com.taobao.taopai.business;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.edit.EditTypeDecider;
import com.taobao.taopai.business.edit.EditorHost;
import com.taobao.taopai.business.edit.EditorModel;
import com.taobao.taopai.business.edit.TPEditFeatureBaseFragment;
import com.taobao.taopai.business.edit.TPEditFragmentPagerAdapter;
import com.taobao.taopai.business.edit.filter.TPEditFilterController;
import com.taobao.taopai.business.image.edit.entities.Elements;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.record.widget.PlayIndicatorView;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.ui.common.AlertDialogFragment;
import com.taobao.taopai.business.ui.common.OnActivityResult;
import com.taobao.taopai.business.ut.VideoEditPageTracker;
import com.taobao.taopai.business.util.CompletionUtils;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.view.NoGestureViewPager;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.api.session.SessionUsage;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

/**
 * Child fragments can reach the component and model through `ObjectLocator`, and through
 * `Provider<EditorModel>`, which hands back the same model instance as `locate`.
 */
public class TPEditVideoActivity extends BaseActivity implements ObjectLocator<Void>,
                                                                 EditorHost,
                                                                 TPEditFilterController.IFilterChangedListener,
                                                                 OnActivityResult,
                                                                 Provider<EditorModel>
{
    private static final String TAG = "taopai-TPEditVideoActivity";

    /**
     * The confirm-exit dialog is created with this code and `onActivityResult` switches on it, so
     * both sides must keep using the same constant.
     */
    private static final int REQUEST_CODE_CONFIRM_EXIT = 1;

    @Override
    public void changed(int value) {
    }

    /**
     * Built by the Dagger builder in `init`. It stays null until `init` has run.
     */
    private EditorComponent component;

    /**
     * Created in `init` before the permission request, so it exists even when the views are never
     * built because permission was denied.
     */
    private EditorModel model;

    /**
     * Created only in `initView`, so it is null until permissions are granted and the data is
     * valid; hence the null checks in callbacks and lifecycle methods.
     */
    private CompositingPlayer compositingPlayer;

    /**
     * Enabled edit type names in tab order. Fragments are added in this order, but a name with no
     * fragment is skipped, so adapter positions can drift from list indexes after such a name.
     */
    ArrayList<String> featureList;
    /**
     * Only assigned in preview editor mode when the project has tags; `updateTemplatePreView`
     * returns early while it is null.
     */
    private PlayIndicatorView playIndicatorView;
    private TPEditFragmentPagerAdapter fragmentPagerAdapter;

    private TixelMission mTixelMission;

    /**
     * Position of the `to_edit_type` param within `featureList`. It is computed only in the tabbed
     * edit mode, otherwise it stays 0.
     */
    private int defaultTabIndex;
    private View btnBack;
    private View btnGoNext;
    private View btnPlay;
    /**
     * Overlay for extra views drawn on top of the preview, sized to the project like the surface
     * so coordinates line up; it is returned as the text editor layer.
     */
    private FrameLayout flPreviewExtraContaner;
    private SurfaceView surfaceView;

    /**
     * Registered on the model in `init`. It forwards only the time and state property ids; any
     * other id is ignored.
     */
    private final Observable.OnPropertyChangedCallback onPropertyChanged=new Observable.OnPropertyChangedCallback(){
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            switch(propertyId) {
            // time location of the player
            case BR.timeChanged:
                TPEditVideoActivity.this.onTimeChanged();
                break;
            // playback state
            case BR.stateChanged:
                TPEditVideoActivity.this.onStateChanged();
                break;
            }
        }
    };

    @Override
    public boolean isParamsAvailable(Intent intent) {
        // Runs only when the project has no video yet. It fills the project from the first entry
        // of the elements JSON. Returns false when that JSON is null, empty or has no entries, or
        // when the file's video info cannot be read.
        if (ProjectCompat.hasNoVideo(session.getProject())) {
            if (mTaopaiParams.elements != null && !mTaopaiParams.elements.equals("")) {
                List<Elements> elementsList = JSONObject.parseArray(mTaopaiParams.elements, Elements.class);
                VideoInfo localVideoInfo = elementsList.isEmpty() ? null : CompletionUtils.readLocalVideoInfo(elementsList.get(0).getFileUrl());
                if (localVideoInfo != null) {
                    // The project is updated in place, so `initView` later sizes the surface from
                    // these width and height values.
                    Project project = session.getProject();
                    ProjectCompat.setVideoSize(project, localVideoInfo.getWidth(), localVideoInfo.getHeight());
                    ProjectCompat.setRatioType(project, localVideoInfo.getRatioType());
                    ProjectCompat.setVideoSource(project,
                            localVideoInfo.getPath(),
                            0.0f);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        // A project that already has a video is accepted without looking at the elements param.
        return true;
    }

    /**
     * Matches on exact class identity, so a subclass or any other requested type gets null; the
     * key is ignored.
     */
    @Override
    public <T> T locate(final Void key, final Class<T> type) {
        if (EditorComponent.class == type) {
            return type.cast(component);
        } else if (EditorModel.class == type) {
            return type.cast(model);
        } else {
            return null;
        }
    }

    /**
     * `super` runs first so the base class still sees every result; request codes other than the
     * exit confirmation get no further handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CONFIRM_EXIT:
                onConfirmExit(resultCode);
                break;
        }
    }

    /**
     * If the cut left no video, the user is told to reshoot and the screen closes before touching
     * the model. Otherwise the player is notified before `model.videoCut()` runs and the mission
     * commits a "clip" step.
     */
    @Override
    public void onCutFinish() {
        if (ProjectCompat.hasNoVideo(session.getProject())) {
            ToastUtil.toastShow(this, "无视频可编辑，请重拍！");
            finish();
            return;
        }
        if (null != compositingPlayer) {
            compositingPlayer.notifyContentChanged(512);
        }
        model.videoCut();
        mTixelMission.commit("clip");
    }

    /**
     * The player is created per activity instance in `initView`, so it is closed here before
     * `super` tears the activity down.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (null != compositingPlayer) {
            compositingPlayer.close();
        }

        super.onDestroy();
    }

    /**
     * The back key goes through the same path as the back button, and returning true consumes it
     * so the default back handling does not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            onProcessFinished();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
        if (null != compositingPlayer) {
            compositingPlayer.stopRecording();
        }

        VideoEditPageTracker.TRACKER.onActivityPause(this);
    }

    /**
     * `init` returns early while the permission request is pending, so a granted result finishes
     * the same setup here: validate data, build the views, then the edit area. A refusal closes
     * the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtil.handlePermissionResult(this, requestCode, permissions, grantResults)) {
            if (!initDataOrQuit()) {
                return;
            }
            initView();
            initEditArea();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        VideoEditPageTracker.TRACKER.onActivityResume(this, mTaopaiParams);
        if (null != compositingPlayer) {
            compositingPlayer.releaseResources();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != compositingPlayer) {
            compositingPlayer.startRecording();
        }
    }

    @Override
    protected void onStop() {
        if (null != compositingPlayer) {
            compositingPlayer.resume();
        }

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * `model.initialize()` must run before `isBroken()` is checked. A broken session reports an
     * error, shows a toast, finishes and returns false so callers skip building any views.
     */
    private boolean initDataOrQuit() {
        model.initialize();
        if (session.isBroken()) {
            TPUTUtil.VideoEdit.reportNullVideoError();
            ToastUtil.toastShow(this, getResources().getString(R.string.taopai_recorder_videofile_fail));
            finish();
            return false;
        }
        return true;
    }

    /**
     * Preview editor mode shows only the tag strip, and shows nothing at all when the project has
     * no tags. Every other mode builds one tab per enabled feature.
     */
    private void initEditArea() {
        if (mTaopaiParams.isPreviewEditorMode()) {
            handlePreviewTags();
        } else {
            findViewById(R.id.ll_edit_area_root)
                    .setVisibility(View.VISIBLE);
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            NoGestureViewPager mPager = findViewById(R.id.viewpager);
            EditTypeDecider editTypeDecider = new EditTypeDecider();
            featureList = editTypeDecider.getEnabledEditTypes(mTaopaiParams);
            // Music is removed before the default index is computed, so the index refers to the
            // final list.
            if (ProjectCompat.isMusicDisabled(session.getProject())) {
                featureList.remove("music");
            }
            defaultTabIndex = editTypeDecider.indexOfEditType(featureList,
                    mTaopaiParams.get("to_edit_type"));

            fragmentPagerAdapter = new TPEditFragmentPagerAdapter(getSupportFragmentManager());
            // The adapter is told the first-shown position before any fragment is added.
            fragmentPagerAdapter.setPendingFirstInPosition(defaultTabIndex);
            for (String featureName : featureList) {
                TPEditFeatureBaseFragment fragment = editTypeDecider.createFeatureFragment(this, featureName);
                if (null != fragment) {
                    fragmentPagerAdapter.addFragment(fragment, editTypeDecider.getEditTypeTitle(this, featureName));
                } else {
                    Log.e(TAG, "unsupported feature: " + featureName);
                }
            }

            // An offscreen limit equal to the feature count keeps every feature fragment alive
            // while switching tabs, so their state is not rebuilt.
            mPager.setOffscreenPageLimit(featureList.size());
            mPager.setAdapter(fragmentPagerAdapter);
            mPager.setCurrentItem(defaultTabIndex);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    CharSequence title = fragmentPagerAdapter.getPageTitle(position);
                    // Filter exposure is detected by comparing the tab title with the filter
                    // string resource, so it depends on `getEditTypeTitle` returning that same
                    // text.
                    if (title.equals(getResources().getString(R.string.tp_edit_filter))) {
                        TPUTUtil.VideoEdit.trackFilterExposure();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            tabLayout.setupWithViewPager(mPager);
            // `setCurrentItem` on a fresh adapter does not deliver `onPageSelected` to a listener
            // added afterwards, so exposure for an initial filter tab is tracked here by hand.
            CharSequence title = fragmentPagerAdapter.getPageTitle(defaultTabIndex);
            if (title.equals(getResources().getString(R.string.tp_edit_filter))) {
                TPUTUtil.VideoEdit.trackFilterExposure();
            }
        }
    }

    /**
     * In direct-to-edit mode it goes to the fixed merge URL. Otherwise it goes to the params'
     * post-edit URL with CLEAR_TOP and SINGLE_TOP flags. Both bundles carry `createResult()`, the
     * session data and the entry params under `taopai_enter_param`, and tracking runs after
     * navigation in either case.
     */
    private void gotoMergeActivity() {
        Project project = session.getProject();
        if (mTaopaiParams.isDirectToEdit()) {
            Bundle extras = createResult();
            session.fillSessionData(extras);
            extras.putSerializable("taopai_enter_param", mTaopaiParams);
            TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.mergeVideoUrl, extras);
        } else {
            String mergeUrl = mTaopaiParams.getPostEditActivityUrl();
            Bundle extras = createResult();
            Intent startIntent = new Intent();
            if (extras != null) {
                startIntent.putExtras(extras);
            }
            session.fillSessionData(extras);
            extras.putSerializable("taopai_enter_param", mTaopaiParams);
            TPControllerInstance.getAdapter(this).nextTo(mergeUrl, extras,
                    new int[]{Intent.FLAG_ACTIVITY_CLEAR_TOP, Intent.FLAG_ACTIVITY_SINGLE_TOP});
        }
        TPUTUtil.trackNextFromProject(project, mTaopaiParams);
    }

    /**
     * Returns without revealing the edit area when there are no tags. Otherwise it fills the
     * indicator, and selecting a tag seeks the player to that tag's start.
     */
    private void handlePreviewTags() {
        ArrayList<VideoTagInfo> tags = ProjectCompat.getVideoTags(session.getProject());
        if (null == tags || tags.size() == 0) {
            return;
        }
        findViewById(R.id.ll_edit_area_root).setVisibility(View.VISIBLE);

        LinearLayout tagLayout = findViewById(R.id.ll_preview_tags);
        playIndicatorView = findViewById(R.id.tag_indicator_container);
        tagLayout.setVisibility(View.VISIBLE);
        playIndicatorView.fillContainer(tags);
        playIndicatorView.setTagSelectedListener(new PlayIndicatorView.ITagSelectedListener() {
            @Override
            public void tagSelected(int position) {
                // For example, selecting a tag whose `startTime` is 3000 calls `seekTo(3000)`; the
                // later time callback then highlights that tag via `updateTemplatePreView`.
                int timeLocation = tags.get(position).startTime;
                compositingPlayer.seekTo(timeLocation);
            }
        });
    }

    /**
     * Only the positive button finishes the activity; cancel or any other result leaves the editor
     * open.
     */
    private void onConfirmExit(int resultCode) {
        switch (resultCode) {
            case DialogInterface.BUTTON_POSITIVE: {
                finish();
            }
            default: {
            }
        }
    }

    /**
     * In direct-to-edit mode leaving needs confirmation. The dialog cannot be dismissed by back or
     * outside touch, and its answer comes back as `REQUEST_CODE_CONFIRM_EXIT` through
     * `onActivityResult` to `onConfirmExit`. `showAllowingStateLoss` lets it show even after state
     * was saved. Other modes finish immediately.
     */
    private void onProcessFinished() {
        if (mTaopaiParams.isDirectToEdit()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder();
            AlertDialogFragment alertDialogFragment = builder.setPositiveButton(R.string.tp_common_confirm)
                .setNegativeButton(R.string.tp_common_cancel)
                .setMessage(R.string.tp_edit_back_dialog_tips)
                .setCancelable(false)
                .setRequestCode(REQUEST_CODE_CONFIRM_EXIT)
                .create(this, REQUEST_CODE_CONFIRM_EXIT);
            alertDialogFragment.showAllowingStateLoss(fragmentManager, null);
        } else {
            finish();
        }
    }

    private void onStateChanged() {
        if (null == compositingPlayer) {
            return;
        }
        boolean playing = compositingPlayer.isPlaying();
        // The activated state of the play button mirrors the actual playback state, which can lag
        // behind the target set by a click.
        btnPlay.setActivated(playing);
    }

    private void onTimeChanged() {
        // The model callback is registered in `init`, before `initView` creates the player, so it
        // can fire while the player is still null.
        if (null == compositingPlayer) {
            return;
        }
        // The player's current position is the time location, which drives the tag indicator.
        int timeLocation = compositingPlayer.getCurrentPosition();
        updateTemplatePreView(timeLocation);
    }

    /**
     * Music mode puts the project's tags under `qn_template_music`, filter mode puts them under
     * `qn_template_filter`, and any other mode gets an empty bundle; the result is never null.
     */
    @Override
    protected Bundle createResult() {
        Project project = session.getProject();
        Bundle extras = new Bundle();
        if (mTaopaiParams.isMusicEditorMode()) {
            extras.putSerializable("qn_template_music", ProjectCompat.getVideoTags(project));
        } else if (mTaopaiParams.isFilterEditorMode()) {
            extras.putSerializable("qn_template_filter", ProjectCompat.getVideoTags(project));
        }
        return extras;
    }

    /**
     * Scans the tags in order and highlights the first one whose half-open range [start, end)
     * contains the time. For example, with tags [0, 2000) and [2000, 5000), time 2000 selects
     * index 1 and time 5000 changes nothing, leaving the previous highlight.
     */
    private void updateTemplatePreView(int timeLocation) {
        if (null == playIndicatorView) {
            return;
        }
        ArrayList<VideoTagInfo> tags = ProjectCompat.getVideoTags(session.getProject());
        if (null == tags || tags.size() == 0) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            VideoTagInfo tagInfo = tags.get(i);
            if (timeLocation >= tagInfo.startTime && timeLocation < tagInfo.endTime) {
                playIndicatorView.updateIndicator(i);
                return;
            }
        }
    }

    /**
     * The selected position is written into the filter object before it is stored on the project,
     * so the project keeps both the filter and its index. The player is then told the content
     * changed.
     */
    @Override
    public void filterChanged(FilterRes1 filter, int filterPosition) {
        Project project = session.getProject();
        filter.filterIndex = filterPosition;
        ProjectCompat.setFilter(project, filter);
        compositingPlayer.notifyContentChanged(1);
    }

    @Override
    public EditorModel get() {
        return model;
    }

    /**
     * Returns null when the list was never built (preview mode) or when the default index is
     * beyond its end.
     */
    public String getDefaultTabDesc() {
        if (featureList != null && featureList.size() > defaultTabIndex) {
            return featureList.get(defaultTabIndex);
        }
        return null;
    }

    public int getDefaultTabIndex() {
        return defaultTabIndex;
    }

    public Project getProject() {
        return session.getProject();
    }

    /**
     * Null until `initView` has run.
     */
    @Override
    public FrameLayout getTextEditorLayer() {
        return flPreviewExtraContaner;
    }

    @Override
    protected void goToNormalNext() {
        gotoMergeActivity();
    }

    /**
     * The sub-mission and usage hint are set before the mission is created from the session. The
     * component, model and callback exist before the permission check, so `locate` works even if
     * setup stops there. When permission is still pending, `onRequestPermissionsResult` completes
     * the remaining steps.
     */
    @Override
    protected void init() {
        Log.e(TAG, "init");
        session.setSubMission(SubMission.VIDEOEDIT);
        session.setUsageHint(SessionUsage.VIDEO_EDIT);
        mTixelMission = bootstrap.createMission(session);

        component = DaggerEditorComponent.builder()
            .setActivity(this)
            .setParams(mTaopaiParams)
            .setSessionClient(session)
            .get();

        model = new EditorModel(bootstrap, session);
        model.addOnPropertyChangedCallback(onPropertyChanged);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (!PermissionUtil.requestMediaPermissions(this)) {
            return;
        }
        if (!initDataOrQuit()) {
            return;
        }
        initView();
        initEditArea();
    }

    /**
     * Sizes the surface and overlay to the project dimensions and hides the surface until the
     * preview layout reports a layout change; it then shows the surface on a posted runnable after
     * that pass. The player is bound to the surface holder, given the project and attached to the
     * model, so model callbacks can read it.
     */
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.e(TAG, "initView begin");
        setContentView(R.layout.new_tp_edit_video_layout);

        btnPlay = findViewById(R.id.taopai_editor_playback_btn);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the requested (target) playing state rather than reading `isPlaying`;
                // the button's look updates only when the model reports the state change.
                if (null != compositingPlayer) {
                    boolean state = compositingPlayer.isTargetPlaying();
                    compositingPlayer.setTargetPlaying(!state);
                }
            }
        });
        btnBack = findViewById(R.id.tp_edit_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProcessFinished();
            }
        });
        btnGoNext = findViewById(R.id.img_goto_next);
        btnGoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is saved before `goNext` so the next page sees the edited project.
                model.save();
                goNext();
            }
        });
        flPreviewExtraContaner = findViewById(R.id.fl_preview_area_extra);//预览界面添加的views
        surfaceView = findViewById(R.id.video_surface);
        final ConstraintLayout previewLayout = findViewById(R.id.tp_edit_video_preview);
        Project project = session.getProject();
        TPViewUtil.setSize(surfaceView, project.getWidth(), project.getHeight());
        TPViewUtil.setSize(flPreviewExtraContaner, project.getWidth(), project.getHeight());
        // The view size sets the on-screen area, while `setFixedSize` fixes the surface buffer at
        // the project resolution regardless of that area.
        surfaceView.getHolder().setFixedSize(project.getWidth(), project.getHeight());
        surfaceView.setVisibility(View.GONE);
        previewLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                previewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        surfaceView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        compositingPlayer = bootstrap.createPlayer(session, surfaceView.getHolder());
        compositingPlayer.setShardMask(0xFFFCFFFF);
        compositingPlayer.setProject(project);
        model.attachPlayer(compositingPlayer);
        btnPlay.setActivated(false);
    }
}
