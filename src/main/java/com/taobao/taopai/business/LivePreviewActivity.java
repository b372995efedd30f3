/*
 * Screen that previews the clips recorded in the current session. The project's video tracks
 * appear as thumbnails in a RecyclerView. The selected track plays on a SurfaceView through a
 * CompositingPlayer, and the user can remove the selected clip. VideoListModel holds the track
 * list and the selection, and its property callback triggers playback of the current clip. On back
 * or exit, the screen returns an int array extra to its caller that holds the clip index of each
 * track now in the video track group.
 */
package com.taobao.taopai.business;

import android.content.Context;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.edit.AspectRatioBinding;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.ClipListAdapter;
import com.taobao.taopai.business.record.VideoListModel;
import com.taobao.taopai.business.ut.LiveVideoPreviewPageTracker;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.view.SimpleDividerItemDecoration;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.NodeList;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.VideoTrack;

public class LivePreviewActivity extends BaseActivity {
    private static final String TAG = "LivePreview";

    /**
     * 预览播放
     */
    private CompositingPlayer compositingPlayer;
    private SurfaceView svPreview;

    private TextView removeItemButton;

    private VideoListModel videoListModel;

    private Thumbnailer thumbnailer;
    private AspectRatioBinding bindingAspectRatio;
    /**
     * Read from the launching intent in onCreate. When false, the delete button stays visible.
     */
    private boolean hideDeleteButton = false;

    /**
     * Replays the current clip whenever VideoListModel reports property id 13. Other ids are
     * ignored.
     */
    private final Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            switch (propertyId) {
                case 13:
                    previewCurrentClip();
                    break;
            }
        }
    };

    /**
     * Returns without action when the index is negative (nothing selected) or no track is
     * selected. Otherwise it hands the project and the selected track to the player.
     */
    private void previewCurrentClip() {
        if (videoListModel.getCurrentIndex() < 0) {
            return;
        }
        final VideoTrack track = videoListModel.getSelectedTrack();
        if (null == track) {
            return;
        }
        compositingPlayer.addTrack(session.getProject(), track);
    }

    /**
     * 保存选择的序列并退出
     */
    private void saveSelectionAndFinish() {
        // Walks the children of the project's video track group in order. The array length equals
        // the child count, and an empty group yields an empty array.
        NodeList clipList = ProjectCompat.getVideoTrackGroup(this.session.getProject()).getChildNodes();
        int[] selection = new int[clipList.getLength()];
        for(int i = 0; i < selection.length; ++i){
            // Stores each track's clip index, not its list position. For example, if tracks with
            // clip indices 0, 2 and 3 remain, selection is {0, 2, 3}.
            int index = ProjectCompat.getClipIndex((Track)clipList.item(i));
            selection[i] = index;
        }

        Intent intent = new Intent();
        // The caller reads this back through getSelection, which uses the same key.
        intent.putExtra(EXTRA_SELECTION,selection);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save path, so the caller gets RESULT_OK with a selection
        // rather than a cancel.
        saveSelectionAndFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session.setUsageHint(SessionUsage.VIDEO_PREVIEW);

        setContentView(R.layout.taopai_activity_live_preview);

        // A missing extra defaults to false, which keeps the delete button visible.
        hideDeleteButton = getIntent().getBooleanExtra(EXTRA_HIDE_DELETE_BUTTON,false);

        bindingAspectRatio = new AspectRatioBinding(findViewById(R.id.taopai_preview_surface_parent));
        svPreview = (SurfaceView) findViewById(R.id.taopai_preview_surface);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.taopai_thumb_list);
        recyclerView.setItemAnimator(null);
        // Keeps up to 32 off-screen item views bound, so thumbnails scrolled back into view need
        // no rebinding.
        recyclerView.setItemViewCacheSize(32);

        SimpleDividerItemDecoration itemDecoration = new SimpleDividerItemDecoration(ResourcesCompat.getDrawable(getResources(), R.drawable.taopai_icon_preview_thumb_sep, getTheme()));
        recyclerView.addItemDecoration(itemDecoration);

        // The player is created before the broken-session check, so it exists even when the
        // activity finishes early, and onDestroy can still close it.
        compositingPlayer = bootstrap.createPlayer(session, svPreview.getHolder());

        compositingPlayer.setShardMask(-131073);

        // Returning here skips all setup that reads the project. videoListModel and thumbnailer
        // then stay null.
        if(session.isBroken()){
            finish();
            return;
        }
        Project project = session.getProject();

        bindingAspectRatio.setAspectRatio(ProjectCompat.getAspectRatio(project));
        videoListModel = new VideoListModel(project);

        thumbnailer = bootstrap.createThumbnailer(session);

        recyclerView.setAdapter(new ClipListAdapter(videoListModel, thumbnailer));

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectionAndFinish();
            }
        });

        removeItemButton = (TextView) findViewById(R.id.btn_remove_item);
        removeItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TPUTUtil.trackRecordDeleteClick();
                videoListModel.removeSelectedTrack();
            }
        });

        // The callback is registered before selectLastTrack, so any change notification raised by
        // that selection reaches previewCurrentClip.
        videoListModel.addOnPropertyChangedCallback(onPropertyChanged);
        videoListModel.selectLastTrack();

        // A list with exactly one clip is also previewed explicitly here.
        if (1 == videoListModel.getItemCount()) {
            previewCurrentClip();
        }

        if(hideDeleteButton) {
            removeItemButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(). The player exists on every path through onCreate that
        // passed its creation.
        compositingPlayer.close();
    }

    @Override
    protected void onPause() {
        compositingPlayer.stopRecording();
        LiveVideoPreviewPageTracker.TRACKER.onActivityPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveVideoPreviewPageTracker.TRACKER.onActivityResume(this, mTaopaiParams);

        compositingPlayer.releaseResources();
    }

    @Override
    protected void onStart() {
        super.onStart();

        compositingPlayer.startRecording();
    }

    @Override
    protected void onStop() {
        compositingPlayer.resume();
        super.onStop();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Provided Methods and Constants.
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static final String EXTRA_SELECTION = "selection";
    private static final String EXTRA_HIDE_DELETE_BUTTON = "HIDE_DELETE_BUTTON";

    /**
     * 初始化Intent
     */
    public static Intent createIntent(Context context, boolean hideDeleteButton) {
        // Launch this intent for a result and read the outcome with getSelection.
        return new Intent(context, LivePreviewActivity.class).putExtra(EXTRA_HIDE_DELETE_BUTTON,hideDeleteButton);
    }

    /**
     * 用于Intent的数据回传，获取选择的序列
     */
    public static int[] getSelection(Intent intent) {
        // Returns null if the intent carries no selection extra.
        return intent.getIntArrayExtra(EXTRA_SELECTION);
    }

    public static Intent createDefaultIntent(Context context) {
        // Uses false, so the delete button is shown.
        return createIntent(context, false);
    }

}
