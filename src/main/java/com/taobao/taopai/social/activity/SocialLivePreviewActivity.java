/*
 * Shows a full-screen preview of a single video. onCreate boots a session from the launch intent,
 * builds a compositing player on the surface, sizes the surface's parent to the project's aspect
 * ratio, and adds one video track built from the intent's path and music-seek extras. The exit
 * button only finishes; the remove button finishes with RESULT_OK and the launch intent as data.
 * The remaining lifecycle callbacks drive the player and the page tracker, and onDestroy closes
 * the player before the session.
 */
package com.taobao.taopai.social.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.AspectRatioBinding;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.DefaultTrackerFactory;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.ut.SocialVideoPreviewPageTracker;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.utils.IntentSupport;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.dom.v1.VideoTrack;

public class SocialLivePreviewActivity extends AppCompatActivity {

    private SurfaceView mSurfaceView;
    private SessionBootstrap sessionBootstrap;
    private SessionClient session;
    private CompositingPlayer player;
    public static final  String KEY_VIDEO_PATH = "VIDEO_PATH";
    public static final  String KEY_VIDEO_POSITION = "VIDEO_POSITION";
    public static final  String KEY_MUSIC_SEEK_TO = "MUSIC_SEEK_TO";
    private TaopaiParams taopaiParams;
    private AspectRatioBinding aspectRatioBinding;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content view is set, so the no-title
        // request and fullscreen flags come ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);


        super.onCreate(savedInstanceState);

        // The bootstrap is built from savedInstanceState and later yields both the session and the
        // player, so it must exist before either.
        sessionBootstrap = Sessions.createBootstrap(this,savedInstanceState);
        sessionBootstrap.setTrackerFactory(new DefaultTrackerFactory(new TaopaiParams()));
        session = sessionBootstrap.createSessionClient();
        session.initialize(getIntent());
        setContentView(R.layout.social_taopai_activity_live_preview);

        aspectRatioBinding = new AspectRatioBinding(
            findViewById(R.id.taopai_preview_surface_parent)
        );
        mSurfaceView = (SurfaceView) findViewById(R.id.taopai_preview_surface);
        // The player renders into this surface's holder, so the layout has to be inflated by
        // setContentView first.
        player = sessionBootstrap.createPlayer(session, mSurfaceView.getHolder());
        // all shards except bit 17
        player.setShardMask(-131073);


        // The long extra is narrowed to int and later divided by 1000f, so an extra of 2500
        // becomes 2.5 in the track built below; a missing extra gives 0.
        int musicSeek = (int) getIntent().getLongExtra(KEY_MUSIC_SEEK_TO, 0);
        // NEED_DELETE defaults to true, so the remove button is shown unless the caller passes
        // false.
        boolean showDelete = getIntent().getBooleanExtra("NEED_DELETE", true);


        findViewById(R.id.btn_remove_item)
            .setVisibility(showDelete ? View.VISIBLE : View.GONE);

        // The player and session already exist at this point, so finishing here still leaves
        // onDestroy with objects to close.
        if(session.isBroken()){
            finish();
            return;
        }

        Project project = session.getProject();
        float aspectRatio =  ProjectCompat.getAspectRatio(project);
        taopaiParams = IntentSupport.getExtra(getIntent(), "taopai_enter_param", TaopaiParams.class);
        // The ratio is applied to the surface's parent view through the binding built above.
        aspectRatioBinding.setAspectRatio(aspectRatio);

        VideoTrack vt= ProjectCompat.createVideoTrack(project, getIntent().getStringExtra(KEY_VIDEO_PATH),
            musicSeek / 1000f);
        player.addTrack(project, vt);

        findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_remove_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TPUTUtil.trackRecordDeleteClick();
                // The launch intent goes back unchanged as result data, so the caller receives the
                // same extras it sent, such as KEY_VIDEO_PATH.
                setResult(Activity.RESULT_OK , getIntent());
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is closed before the session it was created from.
        player.close();
        session.close();

    }

    @Override
    protected void onPause() {
        player.stopRecording();

        SocialVideoPreviewPageTracker.TRACKER.onActivityPause(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocialVideoPreviewPageTracker.TRACKER.trackPage(this, taopaiParams);
        player.releaseResources();

    }

    @Override
    protected void onStart() {
        super.onStart();
        player.startRecording();

    }

    @Override
    protected void onStop() {
        player.resume();
        super.onStop();
    }
}
