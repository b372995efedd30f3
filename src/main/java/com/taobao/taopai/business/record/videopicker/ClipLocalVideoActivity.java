/*
 * Lets the user crop one or more local videos to a chosen aspect ratio and time range, previewing
 * the first video, then transcodes every video into temporary clips and hands the result to the
 * next page. init resets the session project and loads the VideoInfo list, either directly from
 * the intent or through a background GetLocalVideoInfo task. fillView then wires the buttons and
 * layout listeners. Playback starts once both the video list and the TextureView's SurfaceTexture
 * exist, whichever arrives second. Choosing a ratio resizes the scroll viewport and sets
 * pendingRatioApply, which a later layout pass or player state change consumes to size the
 * texture. Saving runs startClip, and its result flows through onClipFinished into the project
 * before navigation.
 */
package com.taobao.taopai.business.record.videopicker;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.image.edit.entities.Elements;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.ut.CutterPageTracker;
import com.taobao.taopai.business.util.PermissionUtil;
import com.taobao.taopai.business.util.TPViewProvider;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.business.util.ViewWrapper;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.taopai.ui.FailureMapper;
import com.taobao.taopai.util.MathUtil;
import com.taobao.taopai.utils.TPAppMonitorUtil;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.tixel.android.media.SimpleMediaPlayer;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.api.media.task.MediaClipCreateInfo;
import com.taobao.tixel.api.media.task.MediaJoinCreateInfo;
import com.taobao.tixel.api.media.task.MediaJoinTaskBuilder;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 裁剪手机本地的视频
 */
public class ClipLocalVideoActivity extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * Zoom ceiling relative to the fitted texture size; zoomTexture clamps the texture to at most
     * twice baseTextureHeight and baseTextureWidth.
     */
    private static final float MAX_SCALE = 2.0F;

    private static final String TAG = "ClipLocalVideoActivityV2";

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean mInitGlSurface;

    private TextureView textureView;
    private List<VideoInfo> mVideoInfos;
    private SeekLineLayout mSeekLineLayout;
    private ImageView playControlView;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * Set by applyAspectRatio after the scroll viewport is resized, and cleared by whichever comes
     * first to apply the texture layout with a nonzero media size: the scroll view's layout
     * listener or onPlayerStateChanged.
     */
    private boolean pendingRatioApply = false;

    private long presetStartTime = -1;
    private long presetEndTime = -1;

    /**
     * Loading overlay views taken from the shared view in loadMup; showLoading and hideLoading
     * toggle mMupLayout, and onProgress writes a percentage into mMupProgressTv.
     */
    private LinearLayout mMupLayout;
    private LinearLayout mMupProgressLayout;
    private TextView mMupProgressTv;
    private TextView mMupTipTv;
    /**
     * While true, the texture's next layout pass scrolls the texture so its center sits in the
     * viewport; it is set again each time the scroll view listener applies a new texture layout.
     */
    private boolean needsScrollCentering = true;

    /**
     * Texture size produced by applyTextureLayout for the current ratio; zoomTexture uses it as
     * both the 1x floor and the base of the 2x ceiling.
     */
    private int baseTextureWidth;
    private int baseTextureHeight;

    private SimpleMediaPlayer mediaPlayer;

    /**
     * Each ratio constant is a single bit, so mTaopaiParams.aspectRatioBitmask can combine them;
     * the same values are passed to ProjectCompat.setAspectRatio.
     */
    private static final int ASPECT_RATIO_PORTRAIT = 1; //1:1.7777

    private static final int ASPECT_RATIO_SQUARE = 1 << 1; // 1:1

    private static final int ASPECT_RATIO_LANDSCAPE = 1 << 2; // 1.7777:1

    private static final int ASPECT_RATIO_34 = 1 << 3; // 3:4

    /**
     * Allowed ratios in ascending bit order; the ratio button cycles through this list in that
     * order.
     */
    private List<Integer> aspectRatioOptions;
    private int aspectRatioMode;
    private ImageView ratioButton;

    private VideoCutterModel cutterModel;

    private ScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;

    /**
     * Guards the preview container's layout listener so the four container sizes are computed only
     * on its first pass with the container laid out.
     */
    private boolean sizesComputed;
    /**
     * Each size array holds {width, height} in pixels, as built by computeContainerSize.
     */
    private int[] squareSize; // container size for ratio 1:1
    private int[] portraitSize; // container size for ratio 9:16  竖着
    private int[] landscapeSize; // container size for ratio 16:9 横着
    private int[] ratio34Size; //4:3
    private FrameLayout previewContainer;

    /**
     * Subscription to the transcode started in startClip; disposing it in onDestroy stops
     * onClipFinished from running after the activity is gone.
     */
    private Disposable clipDisposable;

    /**
     * Set from getMaxDurationSF in both load paths, and checked by the save button before clipping
     * starts.
     */
    private float maxDurationSeconds;

    // 是否准备开始
    private boolean pendingStart = false;

    /**
     * Kept so that a back key press can cancel the load while it is still running.
     */
    private GetLocalVideoInfo localVideoInfoTask;
    private TextView totalDurationText;
    private View okButton;
    private View backButton;

    /**
     * Elapsed-realtime stamp reset in startClip; onClipFinished logs the difference as the clip
     * duration.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    long start = SystemClock.elapsedRealtime();

    /**
     * Runs once the video list is known, from either load path. When the list is null or empty it
     * only shows a toast and reports a failure, leaving every control unwired; otherwise it
     * registers the click handlers, the supported ratios and three layout listeners.
     */
    private void fillView() {
        if (mVideoInfos != null && mVideoInfos.size() > 0) {


            ratioButton = findViewById(R.id.img_clip_scope);
            // On this template-record entry the ratio button gets no listener, so the default
            // ratio cannot be changed.
            if (!getIntent().getBooleanExtra("from_qn_templete_record_page", false)) {
                ratioButton.setOnClickListener(this);
            }

            backButton = findViewById(R.id.img_back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CutterPageTracker.TRACKER.trackCancel(mTaopaiParams);
                    finish();
                }
            });
            totalDurationText = (TextView) findViewById(R.id.tp_clip_local_total_duration_textview);
            // 保存
            okButton=findViewById(R.id.img_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each video is cut to the seek line's range, so the total is that range in
                    // milliseconds times the video count. It is compared against
                    // maxDurationSeconds plus a half-second margin, scaled by 1000.
                    long temp = (mSeekLineLayout.getRightProgress() - mSeekLineLayout.getLeftProgress())
                            * mVideoInfos.size();
                    // Example: with maxDurationSeconds 15 the limit is 15500 ms, so two videos at
                    // an 8000 ms range (16000 ms) are rejected while 7500 ms each (15000 ms)
                    // passes.
                    if (temp > (maxDurationSeconds + 0.5) * 1000) {
                        Toast.makeText(getBaseContext(), "视频时长不能超过" + maxDurationSeconds + "秒", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // onRequestPermissionsResult also calls startClip for request code 1 when all
                    // permissions are granted.
                    if (PermissionUtil.checkPermissions(ClipLocalVideoActivity.this)) {
                        startClip();
                    }
                }
            });

            playControlView = findViewById(R.id.fl_clip_control_imageview);
            playControlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the player's target state is set here; the play/pause icon follows
                    // later in onPlayerStateChanged.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.setTargetPlaying(false);
                    } else {
                        mediaPlayer.setTargetPlaying(true);
                    }
                }
            });

            scrollView = findViewById(R.id.scrollView);

            horizontalScrollView = findViewById(R.id.hsv);
            previewContainer = findViewById(R.id.fl_clip_preview_outer);
            // deserialize supported aspect ratio.
            int aspectRatioBitmask = mTaopaiParams.aspectRatioBitmask;
            aspectRatioMode = mTaopaiParams.defaultAspectRatio;
            // Q&A topics are limited to portrait, overriding both the bitmask and the default
            // ratio.
            if (mTaopaiParams.isQnaTopic()) {
                aspectRatioBitmask = ASPECT_RATIO_PORTRAIT;
                aspectRatioMode = ASPECT_RATIO_PORTRAIT;
            }

            // Example: a bitmask of 11 (binary 1011) gives options [1, 2, 8], that is portrait,
            // square and 3:4.
            aspectRatioOptions = new ArrayList<>();
            for (int i = 0; i < 32; i++) {
                if ((1 << i & aspectRatioBitmask) > 0) {
                    aspectRatioOptions.add(1 << i);
                }
            }

            // The container only has real dimensions after layout, so the sizes and the default
            // ratio are applied here rather than in fillView.
            previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!sizesComputed) {
                        // compute the container size of every aspect ratio once the container is laid out
                        squareSize = computeContainerSize(ASPECT_RATIO_SQUARE);
                        portraitSize = computeContainerSize(ASPECT_RATIO_PORTRAIT);
                        landscapeSize = computeContainerSize(ASPECT_RATIO_LANDSCAPE);
                        ratio34Size = computeContainerSize(ASPECT_RATIO_34);
                        // apply default aspect ratio
                        applyAspectRatio(aspectRatioMode);
                        sizesComputed = true;
                    }
                }
            });
            // After applyAspectRatio changes the viewport, this pass fits the texture once the
            // first video's size is known; with a zero size the flag stays set so
            // onPlayerStateChanged can finish the job.
            scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (pendingRatioApply) {
                        int mediaWidth = mVideoInfos.get(0).getWidth();
                        int mediaHeight = mVideoInfos.get(0).getHeight();
                        if (mediaWidth == 0 || mediaHeight == 0) {
                            // player not ready
                        } else {
                            applyTextureLayout();
                            pendingRatioApply = false;
                            needsScrollCentering = true;
                        }
                    }
                }
            });

            // Centers the texture inside the nested scroll views. It is skipped when the texture
            // exactly matches the viewport or centering is already done. Example: a 2951x1660
            // texture in a 933x1660 viewport scrolls horizontally by (2951-933)/2 = 1009 and
            // vertically by 0.
            textureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (textureView.getLayoutParams().width == scrollView.getWidth() &&
                            textureView.getLayoutParams().height == scrollView.getHeight() || !needsScrollCentering) {
                        return;
                    }

                    // pan the texture to the center of the visible area
                    horizontalScrollView.scrollTo(0, 0);
                    scrollView.scrollTo(0, 0);
                    horizontalScrollView.scrollBy((textureView.getLayoutParams().width - scrollView.getWidth()) / 2, 0);
                    scrollView.scrollBy(0, (textureView.getLayoutParams().height - scrollView.getHeight()) / 2);
                    needsScrollCentering = false;
                }
            });

            // Both nested scroll views get their own listener so a pinch on either one reaches
            // zoomTexture with the scale factor.
            scrollView.setOnTouchListener(new ClipRectTouchListenerImpl(new ClipRectTouchListenerImpl.IScaleListener() {
                @Override
                public void zoom(float scale) {
                    zoomTexture(scale);
                }
            }));
            horizontalScrollView.setOnTouchListener(new ClipRectTouchListenerImpl(new ClipRectTouchListenerImpl.IScaleListener() {
                @Override
                public void zoom(float scale) {
                    zoomTexture(scale);
                }
            }));
        } else {
            ToastUtil.toastShow(ClipLocalVideoActivity.this, "没找到对应的视频信息");
            TPAppMonitorUtil.reportFailure("", "1", "fail to get local videoInfo");
        }
    }

    /**
     * Returns the source path only when there is exactly one video and it is untouched: no crop
     * rect, starting at 0, and ending at Long.MAX_VALUE or its full duration. Otherwise it returns
     * null. startClip always writes inPoint and outPoint from the seek line, so after clipping the
     * path survives only when the range spans the whole video and the crop covers the full frame.
     */
    private String getSingleVideoPath() {
        if (1 == mVideoInfos.size()) {
            VideoInfo videoInfo = mVideoInfos.get(0);
            if (videoInfo.cropRect == null
                    && 0 == videoInfo.inPoint
                    && (Long.MAX_VALUE == videoInfo.outPoint || videoInfo.getDuration() == videoInfo.outPoint)) {
                return videoInfo.getPath();
            }
        }
        return null;
    }

    /**
     * Needs the container sizes already computed. It resizes the scroll viewport, swaps the button
     * icon and records the ratio in the project. An unknown mode changes neither the size nor the
     * project, but still marks the texture for refitting.
     */
    private void applyAspectRatio(int mode) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
        int canvasRatio = 0;
        switch (mode) {
            case ASPECT_RATIO_SQUARE:
                ratioButton.setImageDrawable(ContextCompat.getDrawable(ClipLocalVideoActivity.this, R.drawable.tp_recorder_ratio_square));
                layoutParams.width = squareSize[0];
                layoutParams.height = squareSize[1];
                canvasRatio = ASPECT_RATIO_SQUARE;
                break;
            case ASPECT_RATIO_PORTRAIT:
                ratioButton.setImageDrawable(ContextCompat.getDrawable(ClipLocalVideoActivity.this, R.drawable.tp_recorder_ratio_portrait));
                layoutParams.width = portraitSize[0];
                layoutParams.height = portraitSize[1];
                canvasRatio = ASPECT_RATIO_PORTRAIT;
                break;
            case ASPECT_RATIO_LANDSCAPE:
                ratioButton.setImageDrawable(ContextCompat.getDrawable(ClipLocalVideoActivity.this, R.drawable.tp_recorder_ratio_landscape));
                layoutParams.width = landscapeSize[0];
                layoutParams.height = landscapeSize[1];
                canvasRatio = ASPECT_RATIO_LANDSCAPE;
                break;
            case ASPECT_RATIO_34:
                ratioButton.setImageDrawable(ContextCompat.getDrawable(ClipLocalVideoActivity.this, R.drawable.tp_recorder_ratio_34));
                layoutParams.width = ratio34Size[0];
                layoutParams.height = ratio34Size[1];
                canvasRatio = ASPECT_RATIO_34;
                break;
            default:
                break;
        }

        Project projectG = session.getProject();

        if (0 != canvasRatio) {
            ProjectCompat.setAspectRatio(projectG, canvasRatio);
        }

        scrollView.setLayoutParams(layoutParams);
        // The texture cannot be fitted yet because the viewport's new size only takes effect on
        // the next layout pass, where the scroll view listener picks this flag up.
        pendingRatioApply = true;
    }

    /**
     * Derives the viewport for a ratio from the preview container, and an unknown ratio yields {0,
     * 0}. Example for a 1080x1800 container: square is 1080x1080; portrait is 1660 tall (140 px
     * reserved) and 933 wide; landscape is 1080x607; 3:4 is 810x1080.
     */
    private int[] computeContainerSize(int ratio) {
        int[] transform = new int[2];
        switch (ratio) {
            case ASPECT_RATIO_SQUARE:
                transform[0] = previewContainer.getWidth();
                transform[1] = transform[0];
                break;
            case ASPECT_RATIO_PORTRAIT:
                transform[1] = previewContainer.getHeight() - 140;
                transform[0] = (int) (transform[1] * 1.0 * 9 / 16);
                break;
            case ASPECT_RATIO_LANDSCAPE:
                transform[0] = previewContainer.getWidth();
                transform[1] = (int) (transform[0] * 1.0 * 9 / 16);
                break;
            case ASPECT_RATIO_34:
                transform[1] = previewContainer.getWidth();
                transform[0] = (int) (transform[1] * 1.0 * 3 / 4);
                break;
        }

        return transform;
    }


    /**
     * Sizes the texture to cover the viewport, so one side matches and the other overflows into
     * the scroll views for panning. Comparing cross products (ch*mw >= cw*mh) avoids a division.
     * Example: 1920x1080 media in a 933x1660 portrait viewport gives 1660*1920 >= 933*1080, so the
     * height is 1660 and the width is about 2951. Callers only invoke it with a nonzero media
     * height.
     */
    private void applyTextureLayout() {
        int mediaWidth = mVideoInfos.get(0).getWidth();
        int mediaHeight = mVideoInfos.get(0).getHeight();
        float mediaRatio = (float) (1.0 * mediaWidth / mediaHeight);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textureView.getLayoutParams();

        int[] contentSize;

        switch (aspectRatioMode) {
            case ASPECT_RATIO_SQUARE:
                contentSize = squareSize;
                break;
            case ASPECT_RATIO_PORTRAIT:
                contentSize = portraitSize;
                break;
            case ASPECT_RATIO_LANDSCAPE:
                contentSize = landscapeSize;
                break;
            case ASPECT_RATIO_34:
                contentSize = ratio34Size;
                break;
            default:
                Log.s(TAG, "unsupported aspect ratio: %d", aspectRatioMode);
                contentSize = portraitSize;
        }

        if (contentSize[1] * mediaWidth >= contentSize[0] * mediaHeight) {
            layoutParams.height = contentSize[1];
            layoutParams.width = (int) (layoutParams.height * mediaRatio);
        } else {
            layoutParams.width = contentSize[0];
            layoutParams.height = (int) (layoutParams.width / mediaRatio);
        }

        baseTextureHeight = layoutParams.height;
        baseTextureWidth = layoutParams.width;

        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Multiplies the current size, so scales compound across pinch events; integer compound
     * assignment truncates. Example: base 1000x1778 at scale 1.5 gives 1500x2667, and scaling by
     * 1.5 again reaches 2250 tall, which clamps to 2000x3556. Any result at or below the base
     * height snaps back to the base size.
     */
    private void zoomTexture(float diff) {
        ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();
        layoutParams.height *= diff;
        layoutParams.width *= diff;
        if (layoutParams.height >= baseTextureHeight * MAX_SCALE) {
            layoutParams.height = (int) (baseTextureHeight * MAX_SCALE);
            layoutParams.width = (int) (baseTextureWidth * MAX_SCALE);
        }

        if (layoutParams.height <= baseTextureHeight) {
            layoutParams.height = baseTextureHeight;
            layoutParams.width = baseTextureWidth;
        }

        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Called from startPlayback, using the first video for the duration and the thumbnails. The
     * intent's preset points are used only when there are exactly two and the end is positive; the
     * start is then passed both as the left bound and as the initial position. The maximum length
     * is converted from seconds to milliseconds.
     */
    private void setupSeekLine() {
        VideoInfo videoInfo = mVideoInfos.get(0);
        Uri pathUri=videoInfo.getUri();
        long duration=videoInfo.getDuration();
        TimelineThumbnailer thumbnailer=bootstrap.createTimelineThumbnailer(session,videoInfo.getPath(),pathUri);

        mSeekLineLayout = findViewById(R.id.clip_seeklinelayout);

        long[] presetPointArray = getIntent().getLongArrayExtra("clip_preset_point");


        if (presetPointArray != null && presetPointArray.length == 2 && presetPointArray[1] > 0) {
            mSeekLineLayout.initData(thumbnailer, duration, (long)(mTaopaiParams.getMaxDurationSF() * 1000), presetPointArray[0], presetPointArray[1], presetPointArray[0]);
        } else {
            mSeekLineLayout.initData(thumbnailer, duration, (long)(mTaopaiParams.getMaxDurationSF() * 1000));
        }
        mSeekLineLayout.setSeekTimelineCallback(new SeekLineLayout.SeekTimelineCallback() {
            @Override
            public void reachMin(long duration) {
                ToastUtil.toastShort(getBaseContext(), "3秒以下视频不支持裁剪");
            }

            @Override
            public void restart(int point, boolean play) {
                // Restart resumes playback from the given point and turns the seek line's own
                // auto-play off; seekTo below does the opposite, pausing the player and turning
                // auto-play on.
                if (mediaPlayer != null) {
                    mediaPlayer.selectTrack(point);
                    mediaPlayer.setTargetPlaying(true);
                    mSeekLineLayout.setAutoPlay(false);
                }
            }

            @Override
            public void seekTo(int point) {
                if (mediaPlayer != null) {
                    mediaPlayer.handleInfo(point, 3);
                    mediaPlayer.setTargetPlaying(false);
                    mSeekLineLayout.setAutoPlay(true);
                }
                CutterPageTracker.TRACKER.trackTimeLine(mTaopaiParams);
            }

        });

        // One flag controls both whether the range handles accept touches and whether times are
        // shown.
        mSeekLineLayout.setTouchEnable(mTaopaiParams.enableCutTouch);
        mSeekLineLayout.setShowTime(mTaopaiParams.enableCutTouch);
        totalDurationText.setText(mTaopaiParams.getMaxDurationSF() + "s");
    }


    /**
     * Builds one transcode job for all videos. The same seek-line range and on-screen crop
     * geometry apply to each video, scaled by that video's own dimensions. The crop is the part of
     * the texture visible through the viewport, mapped into video pixels. Every early return hides
     * the loading overlay again.
     */
    private void startClip() {

        Log.w(TAG, "startClip");

        showLoading();
        mediaPlayer.setTargetPlaying(false);

        File destDir;
        CutterPageTracker.TRACKER.trackSure(mTaopaiParams);
        if (TextUtils.isEmpty(mTaopaiParams.outPutDir)) {
            destDir = TPFileUtils.getOutputDir(ClipLocalVideoActivity.this);
        } else {
            destDir = new File(mTaopaiParams.outPutDir);
        }

        // The mkdirs result is not checked; if the directory is missing, createTempFile below
        // throws an IOException, which is handled.
        destDir.mkdirs();

        MediaJoinTaskBuilder builder = bootstrap.createMediaTranscoder(session).setContext(this);

        File tempFile;

        try {
            tempFile = File.createTempFile("temp_merge_", TPFileUtils.buildSuffix(".mp4"), destDir);
        } catch (IOException ioe) {
            Log.e(TAG, "", ioe);
            hideLoading();
            return;
        }
        builder.setOutputPath(tempFile);
        start = SystemClock.elapsedRealtime();

        Project project = session.getProject();
        // The project is prepared before any clips are added; onClipFinished later fills it by
        // clip index.
        ProjectCompat.prepareClip(project);
        for (int index = 0; index < mVideoInfos.size(); ++index) {
            VideoInfo videoInfo = mVideoInfos.get(index);
            {
                // Fraction of the texture width visible in the viewport, rounded to two decimals.
                // Example: a 933 px viewport over a 2951 px texture gives 0.3162, which rounds to
                // 0.32. On a 1920-wide video that makes cropWidth 614, and in portrait cropHeight
                // is (int)(614*16/9) = 1091.
                double ratioW = new BigDecimal(1.0 * scrollView.getWidth() / textureView.getWidth())
                        .setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                int cropWidth = (int) (videoInfo.getWidth() * ratioW);
                int cropHeight = 0;

                switch (aspectRatioMode) {
                    case ASPECT_RATIO_SQUARE:
                        // square: height equals width
                        cropHeight = cropWidth;
                        break;
                    case ASPECT_RATIO_PORTRAIT:
                        cropHeight = (int) (1.0 * cropWidth * 16 / 9);
                        break;
                    case ASPECT_RATIO_LANDSCAPE:
                        cropHeight = (int) (1.0 * cropWidth * 9 / 16);
                        break;
                    case ASPECT_RATIO_34:
                        cropHeight = (int) (1.0 * cropWidth * 4 / 3);
                        break;
                }

                final int[] textureLeftTopLocation = new int[2];
                textureView.getLocationInWindow(textureLeftTopLocation);

                int[] zoomLeftTopLocation = new int[2];
                scrollView.getLocationInWindow(zoomLeftTopLocation);

                float widthRatio = 1f * videoInfo.getWidth() / textureView.getWidth();
                float heightRatio = 1f * videoInfo.getHeight() / textureView.getHeight();

                // When the texture is panned left or up, its window position lies before the
                // viewport's, so the difference is a positive offset; it is scaled from texture
                // pixels to video pixels.
                int cropOffsetX = (int) ((zoomLeftTopLocation[0] - textureLeftTopLocation[0]) * widthRatio);
                int cropOffsetY = (int) ((zoomLeftTopLocation[1] - textureLeftTopLocation[1]) * heightRatio);

                cropWidth = MathUtil.align(cropWidth, 4);
                cropHeight = MathUtil.align(cropHeight, 2);

                MediaClipCreateInfo info = new MediaClipCreateInfo(
                        videoInfo.getUri(),
                        new File(videoInfo.getPath()).length(),
                        TimeUnit.MILLISECONDS.toMicros(videoInfo.getDuration())
                );
                info.startTime = mSeekLineLayout.getLeftProgress();
                info.endTime = mSeekLineLayout.getRightProgress();
                info.index = index;
                // unrotated configuration
                info.videoWidth = videoInfo.getDisplayWidth();
                info.videoHeight = videoInfo.getDisplayHeight();
                info.rotation = videoInfo.getRotation();

                info.cropWidth = cropWidth;
                info.cropHeight = cropHeight;
                info.x = cropOffsetX; // unrotated configuration
                info.y = cropOffsetY; // unrotated configuration
                // A crop at the origin that matches the full unrotated frame is stored as null,
                // which is the signal getSingleVideoPath checks.
                if (cropOffsetX == 0 && cropOffsetY == 0 && info.videoWidth == info.cropWidth && info.videoHeight == info.cropHeight) {
                    videoInfo.cropRect = null;
                } else {
                    videoInfo.cropRect = new int[]{
                            cropOffsetX, cropOffsetY, cropWidth, cropHeight
                    };
                }
                videoInfo.inPoint = info.startTime;
                videoInfo.outPoint = info.endTime;
                // info is passed to addClipAt with the desired width, and to addClip only after
                // its temporary output file is set; onClipFinished reads each returned clip's
                // outputPath.
                builder.addClipAt(info, mTaopaiParams.desiredVideoWidth);

                try {
                    info.outputPath = File.createTempFile("temp_clip_", TPFileUtils.buildSuffix(".mp4"), destDir);
                    builder.addClip(info);
                } catch (IOException ioe) {
                    Log.e(TAG, "", ioe);
                    hideLoading();
                    return;
                }
            }

        }

        Single<MediaJoinCreateInfo> joinCreateInfoSingle;
        try {
            // Building can throw before any work starts. Progress reports go through
            // onClipProgress into the overlay percentage.
            joinCreateInfoSingle = builder.build((c, position, total) -> onClipProgress(c, position, total));
        } catch (Throwable t) {
            Log.e(TAG, "", t);
            hideLoading();
            return;
        }

        // Player priority stays at -1 while transcoding runs; the failure branch of
        // onClipFinished, onStart and onResume set it back to 0.
        mediaPlayer.setPriority(-1);
        // RxJava's BiConsumer form delivers either (result, null) or (null, error), and both go to
        // onClipFinished.
        clipDisposable=joinCreateInfoSingle.subscribe((c,t)->forwardClipFinished(c,t));
    }

    /**
     * Writes the first video track's original path, which is null whenever getSingleVideoPath
     * rejects the source.
     */
    private void updateTrackOriginalPath() {

        VideoTrack videoTrack = ProjectCompat.getVideoTrack(session.getProject(), 0);
        if (null != videoTrack) {
            videoTrack.setOriginalPath(getSingleVideoPath());
        }
    }


    private void showLoading() {
        mMupLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mMupLayout.setVisibility(View.GONE);
    }

    /**
     * Reached from onSurfaceTextureAvailable when the videos are already loaded, or from the async
     * load when the surface already exists, so either arrival order starts playback. The player is
     * created once; each call wraps the texture in a new Surface and releases the old one only
     * after the player has been switched to the new one.
     */
    protected void startPlayback(SurfaceTexture st) {
        if (mediaPlayer == null) {
            mediaPlayer = bootstrap.createMediaPlayer();
        }

        Surface previousSurface = mSurface;
        mSurface = new Surface(st);
        mediaPlayer.setSurface(mSurface);
        if (previousSurface != null) {
            previousSurface.release();
        }
        // The preview always plays the first video, even when several are being clipped.
        mediaPlayer.setDataSource(mVideoInfos.get(0).getPath(), this, mVideoInfos.get(0).getUri());
        mediaPlayer.setOnCompletionCallback(p -> forwardPlaybackCompleted(p));
        mediaPlayer.setOnProgressCallback((p, positionInMilliseconds) -> forwardPlaybackProgress(p, positionInMilliseconds));
        mediaPlayer.setOnStateChangedCallback((p, previousState, currentState) -> forwardStateChanged(p, previousState, currentState));
        // Looping is turned off in onStop and back on in onStart.
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnErrorCallback((p, w, e, t) -> forwardPlayerError(p, w, e, t));
        // The seek line is set up after the player exists because its callbacks drive mediaPlayer.
        setupSeekLine();
        mediaPlayer.setTargetPlaying(true);
    }

    private void onPlaybackCompleted(MediaPlayer2 mediaPlayer) {
        mSeekLineLayout.positionAnim();
    }

    private void onPlaybackProgress(MediaPlayer2 mediaPlayer, int positionInMilliseconds) {
        mSeekLineLayout.updateCurrentTimeMillis(positionInMilliseconds);
    }

    /**
     * Keeps the play icon and the seek line in step with the player. Once the player reports a
     * nonzero video size, that size replaces the first VideoInfo's width and height. This also
     * covers the case where the viewport was laid out before the size was known and the texture
     * layout is still pending.
     */
    private void onPlayerStateChanged(MediaPlayer2 mediaPlayer, int previousState, int currentState) {
        if (mediaPlayer.isPlaying()) {
            playControlView.setImageResource(R.drawable.taopai_editor_playback_btn_pause);
            mSeekLineLayout.setTargetPlaying(true);
        } else {
            playControlView.setImageResource(R.drawable.taopai_editor_playback_btn_play);
            mSeekLineLayout.setTargetPlaying(false);
        }

        if (mediaPlayer.getVideoWidth() == 0 || mediaPlayer.getVideoHeight() == 0) {
            return;
        }

        mVideoInfos.get(0).setWidth(mediaPlayer.getVideoWidth());
        mVideoInfos.get(0).setHeight(mediaPlayer.getVideoHeight());

        if (pendingRatioApply) {
            applyTextureLayout();
            pendingRatioApply = false;
            return;
        }
    }

    /**
     * Only IOException failures are shown to the user; other player errors produce no message.
     */
    private void onPlayerError(MediaPlayer2 mediaPlayer, int what, int extra, Throwable throwable) {
        if (throwable instanceof IOException) {
            Snackbar.make(findViewById(R.id.video_clip_page_root), FailureMapper.toMessage(this, throwable, R.string.taopai_clip_failure_with_code), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Always hides the overlay and resets the progress text. On failure it restores the player
     * priority and shows a snackbar, keeping the user on the page. On success it stores each
     * clip's output path and its duration in microseconds; for example, a 2000 to 17000 ms range
     * is stored as 15,000,000 µs. The output size comes from the first clip, then the flow
     * continues with goNext. A false setUpWorkspace stops silently.
     */
    private void onClipFinished(MediaJoinCreateInfo createInfo, Throwable throwable) {
        hideLoading();
        mMupProgressTv.setText("0");
        Log.w(TAG, "onClipSuccess");

        Log.e(TAG, "Clip video elapsed: " + (SystemClock.elapsedRealtime() - start));

        Project project = session.getProject();

        if (throwable != null) {

            mediaPlayer.setPriority(0);
            String message = FailureMapper.toMessage(this, throwable, R.string.taopai_clip_failure_with_code);
            Snackbar.make(findViewById(R.id.video_clip_page_root), message, Snackbar.LENGTH_LONG).show();
            return;
        } else {
            if (!project.setUpWorkspace()) {
                return;
            }

            final MediaClipCreateInfo[] clips = createInfo.clips;
            for (MediaClipCreateInfo clip : clips) {

                // keep transcoding work so that next page could continue
                long inPoint = clip.startTime;
                long outPoint = clip.endTime;

                ProjectCompat.setClipOutput(project, clip.index, clip.outputPath.getAbsolutePath(), TimeUnit.MILLISECONDS.toMicros(outPoint - inPoint));
            }

            if (clips.length > 0) {
                MediaClipCreateInfo cc = clips[0];
                ProjectCompat.setOutputSize(project, cc.outWidth, cc.outHeight);
            }

            goNext();
        }
    }

    /**
     * Packs the session data, the path of the video track group's last child, the seek range and
     * the entry parameters into a bundle, then navigates to the post-recording page.
     */
    @Override
    protected void goToNormalNext() {
        Project project = session.getProject();

        ProjectCompat.setSourceVideoPath(project, getSingleVideoPath());

        updateTrackOriginalPath();

        Bundle bundle = new Bundle();
        session.fillSessionData(bundle);

        TrackGroup trackGroup = ProjectCompat.getVideoTrackGroup(project);
        if (null != trackGroup) {
            VideoTrack firstVideoTrack = (VideoTrack) trackGroup.getLastChild();
            if (null != firstVideoTrack) {
                bundle.putString("clip_output_path", firstVideoTrack.getPath());
            }
        }

        if (mSeekLineLayout != null) {
            bundle.putLongArray("clip_output_point", new long[]{mSeekLineLayout.getLeftProgress(), mSeekLineLayout.getRightProgress()});
        }

        bundle.putSerializable("taopai_enter_param", this.mTaopaiParams);

        TPControllerInstance.getAdapter(this).nextTo(mTaopaiParams.getPostRecordingPageUrl(), bundle, "");
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_clip_scope) {
            // Moves to the next allowed ratio, wrapping to the first. Example: with options [1, 2,
            // 8] and mode 8 (index 2) the next mode is 1. A mode not in the list (index -1) also
            // resets to the first option.
            int i = aspectRatioOptions.indexOf(aspectRatioMode);
            i = (0 <= i && i < aspectRatioOptions.size() - 1) ? i + 1 : 0;
            aspectRatioMode = aspectRatioOptions.get(i);
            CutterPageTracker.TRACKER.trackFrameSwitch(mTaopaiParams, aspectRatioMode);

            // change to other aspect ratio
            applyAspectRatio(aspectRatioMode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A load still in progress is cancelled so it cannot call fillView after leaving; the key
        // is still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && localVideoInfoTask != null) {
            localVideoInfoTask.cancel(true);
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Resets the project and tags the session before any view exists. The layout is chosen by
     * bizScene. The surface listener is registered before loading so an early surface is stored in
     * mSurfaceTexture. The video list comes from the intent extra when present, otherwise from the
     * task.
     */
    @Override
    protected void init() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        Project projectG = session.getProject();
        // reset project configurations
        ProjectCompat.reset(projectG);

        session.setSubMission(SubMission.CLIPLOCAL);
        session.setUsageHint(SessionUsage.VIDEO_IMPORT);
        cutterModel = new VideoCutterModel();
        if (mTaopaiParams != null && "template".equals(mTaopaiParams.bizScene)) {
            setContentView(R.layout.taopai_activity_local_video_clip_template);
        } else {
            setContentView(R.layout.taopai_activity_loacl_video_clip_v2);
        }

        textureView = findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        if (getIntent().getSerializableExtra("taopai_clip_local_video_info") == null) {
            loadLocalVideoInfo();
        } else {
            loadVideoInfoFromIntent();
        }

        loadMup();
    }

    @Override
    public boolean isParamsAvailable(Intent intent) {
        // At least one source is required: a serialized video list in the intent, an elements
        // JSON, or a video path.
        if (getIntent().getSerializableExtra("taopai_clip_local_video_info") == null
                && mTaopaiParams.elements == null
                && mTaopaiParams.videoPath == null) {
            return false;
        }
        return true;
    }

    /**
     * Resolves a single file path and optional media id from the parameters, then loads its
     * VideoInfo off the main thread. An empty path returns without calling fillView, leaving
     * mVideoInfos null, so the surface callback never starts playback.
     */
    private void loadLocalVideoInfo() {
        if (mTaopaiParams == null) {
            return;
        }
        String filePath = "";
        String mediaId = "";

        if (mTaopaiParams.videoPath != null) {
            filePath = mTaopaiParams.videoPath;
        }

        // An elements list with entries overrides videoPath, and only its first element is used.
        if (mTaopaiParams.elements != null) {
            // Comparing against the empty string avoids parsing an empty elements string.
            if (!mTaopaiParams.elements.equals("")) {
                List<Elements> elementsList = JSONObject.parseArray(mTaopaiParams.elements, Elements.class);
                if (!elementsList.isEmpty()) {
                    filePath = elementsList.get(0).getFileUrl();
                    mediaId = elementsList.get(0).getMediaId();
                }
            }
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // 限制最大时长
        maxDurationSeconds = mTaopaiParams.getMaxDurationSF();
        // AsyncTask runs onPostExecute on the main thread, so view setup and playback start here
        // safely alongside the UI. The list is replaced even for a null result, but fillView and
        // playback only run when a VideoInfo was loaded.
        localVideoInfoTask = new GetLocalVideoInfo() {
            protected void onVideoInfoLoaded(VideoInfo videoInfo) {
                super.onPostExecute(videoInfo);
                mVideoInfos = new ArrayList<>();
                if (videoInfo != null) {
                    mVideoInfos.add(videoInfo);
                    fillView();
                    // If the surface arrived first, playback starts here; otherwise
                    // onSurfaceTextureAvailable starts it later.
                    if (mSurfaceTexture != null) {
                        startPlayback(mSurfaceTexture);
                    }
                }
            }

            @Override
            protected void onPostExecute(VideoInfo videoInfo) {
                onVideoInfoLoaded(videoInfo);
            }
        };

        // Runs on the shared thread pool with the path, the application context and the media id,
        // in that order.
        localVideoInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath, this.getApplicationContext(), mediaId);
    }

    private void loadVideoInfoFromIntent() {
        // 限制最大时长
        maxDurationSeconds = mTaopaiParams.getMaxDurationSF();
        // The whole list is taken from the intent, so several videos can be clipped together;
        // playback waits for the surface.
        mVideoInfos = (List<VideoInfo>) getIntent().getSerializableExtra("taopai_clip_local_video_info");
        fillView();
    }


    /**
     * Disposes the pending transcode before closing the player so no completion callback runs on
     * released resources; the Surface wrapper is released and cleared last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (clipDisposable != null) {
            clipDisposable.dispose();
        }
        if (mediaPlayer != null) {
            mediaPlayer.close();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSeekLineLayout != null) {
            mSeekLineLayout.onDestroy();
        }
    }

    /**
     * Adds the shared loading overlay into the clip frame layout and looks up its child views;
     * with no wrapper, the overlay fields stay null.
     */
    private void loadMup() {
        TPViewProvider mTPViewProvider = new TPViewProvider();
        ViewWrapper viewWrapper = mTPViewProvider.getMupViewWrapper();
        if (viewWrapper != null) {
            View shareMupView = viewWrapper.getView(this);
            FrameLayout clipMupFrameLayout = (FrameLayout) findViewById(R.id.clip_mup_framelayout);
            clipMupFrameLayout.addView(shareMupView);

            mMupLayout = shareMupView.findViewById(R.id.share_mup_layout);
            mMupProgressLayout = shareMupView.findViewById(R.id.share_mup_progress_layout);
            mMupProgressTv = shareMupView.findViewById(R.id.share_mup_progress_tv);
            mMupTipTv = shareMupView.findViewById(R.id.share_mup_tip_tv);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The priority and looping lowered elsewhere are restored when the page becomes visible
        // again.
        if (mediaPlayer != null) {
            mediaPlayer.setPriority(0);
            mediaPlayer.setLooping(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(false);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        CutterPageTracker.TRACKER.onActivityPause(this);
        // Only the target state is cleared here; onResume sets it back to playing.
        if (mediaPlayer != null) {
            mediaPlayer.setTargetPlaying(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CutterPageTracker.TRACKER.trackPage(ClipLocalVideoActivity.this, mTaopaiParams);
        // Resuming always restarts playback, even if the user had paused it before leaving.
        if (mediaPlayer != null) {
            mediaPlayer.setPriority(0);
            mediaPlayer.setTargetPlaying(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Reached after a permission request with code 1; clipping starts only if every
            // permission was granted.
            case 1:
                if (PermissionUtil.allPermissionsGranted(grantResults)) {
                    startClip();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The surface is stored even when the videos are not loaded yet, so the async load can start
     * playback with it later.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        if (mVideoInfos == null || mVideoInfos.size() <= 0) {
            return;
        }

        startPlayback(surface);
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Converts the fraction done into a whole percentage; for example, 0.374 becomes 37.
     */
    private void onProgress(Object task, int index, float total) {

        mMupProgressTv.setText(Math.round(total * 100) + "");

    }


    // Synthetic Access

    final void forwardPlayerError(MediaPlayer2 mediaPlayer, int what, int extra, Throwable throwable) {
        onPlayerError(mediaPlayer, what, extra, throwable);
    }

    /**
     * Forwards the transcode result, where exactly one of createInfo and throwable is non-null.
     */
    final void forwardClipFinished(MediaJoinCreateInfo createInfo, Throwable throwable) {
        onClipFinished(createInfo, throwable);
    }

    final void forwardPlaybackProgress(MediaPlayer2 mediaPlayer, int msec) {
        onPlaybackProgress(mediaPlayer, msec);
    }

    final void forwardPlaybackCompleted(MediaPlayer2 player) {
        onPlaybackCompleted(player);
    }

    final void forwardStateChanged(MediaPlayer2 mp, int previousState, int currentState) {
        onPlayerStateChanged(mp, previousState, currentState);
    }

    /**
     * Progress callback given to the transcode builder, forwarded to the overlay update.
     */
    final void onClipProgress(Object task, int index, float total) {
        onProgress(task, index, total);
    }
}
