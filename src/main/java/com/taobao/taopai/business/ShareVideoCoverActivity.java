/*
 * Runs the screen where the user picks a cover for a video project: a frame from a strip of
 * timeline thumbnails, an image from the device, or, in the template layout, a cropped frame or
 * image. onCreate builds the session, may rebuild the project around a video named in the launch
 * parameters, wires the views and finally calls loadCovers, which spaces cover entries over the
 * project duration and starts a thumbnailer that fills them in. Picking a thumbnail stores
 * selectedCoverIndex and either loops the video preview from that position through the Handler or
 * shows the frame. Confirming takes one of three paths (crop view, local file, generated frame),
 * and each successful path ends in finishWithCover, which returns the file path as the activity
 * result.
 */
package com.taobao.taopai.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.crop.view.PissarroCropView;
import com.taobao.taopai.business.image.edit.entities.Elements;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.share.VideoCoversAdapter;
import com.taobao.taopai.business.share.VideoCoversAdapter.CoverData;
import com.taobao.taopai.business.share.imgpicker.ImageConfig;
import com.taobao.taopai.business.share.imgpicker.ImageLoader;
import com.taobao.taopai.business.share.imgpicker.ImageSelector;
import com.taobao.taopai.business.ut.VideoPosterPageTracker;
import com.taobao.taopai.business.util.CompletionUtils;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.view.share.LoadingView;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.api.session.SessionUsage;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own Handler.Callback so the periodic seek messages that loop the home-scene preview
 * are handled by handleMessage on the thread that created mHandler.
 */
public class ShareVideoCoverActivity extends ShareBaseActivity implements Handler.Callback {
    private static final String TAG = "VideoCoverActivity";

    /**
     * Used both when opening the image picker and when matching its answer in onActivityResult, so
     * the two must stay equal.
     */
    private static final int REQUEST_CODE_COVER = 3;

    private SessionBootstrap bootstrap;
    private SessionClient session;

    private VideoView videoView;
    private TextView selectLocalTitleView;
    private View selectLocalMaskView;
    private LoadingView mLoadingView;
    private TimelineThumbnailer mThumbnailer;

    private TextView scrollTipView;

    private ImageView currentCoverView;
    private RecyclerView coversRecyclerView;
    private VideoCoversAdapter coversAdapter;
    private PissarroCropView mCropView;
    private ImageView localPhotoView;
    private File localCoverFile;

    private Handler mHandler;
    private String bizScene;
    private TaopaiParams params;
    /**
     * Upper bound on thumbnails when the spacing stays at one second or more; shorter videos use
     * coverStepDivisor instead.
     */
    public final int maxCoverCount = 20;

    /**
     * Milliseconds between re-seeks of the home-scene preview, so the preview replays from the
     * chosen position every three seconds.
     */
    private static final int DELAY_TIME = 3000;

    private static final int seekMessageWhat = 1;

    /**
     * Used only when spacing by maxCoverCount would fall under one second; the strip then holds
     * about this many covers.
     */
    public final int coverStepDivisor = 6;

    /**
     * First entry parsed from params.elements, or null; its file URL is the video that frames are
     * extracted from for the crop view.
     */
    private Elements coverElements;
    /**
     * Static loader passed to the image picker configuration, displaying each path through
     * ImageSupport.
     */
    private static ImageLoader coverImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            ImageSupport.setImageUrl(imageView, path);
        }
    };

    /**
     * Drops null bitmaps and orders outside the adapter's current range, so a callback that
     * arrives after setCovers shrinks the list cannot index past it.
     */
    private void onThumbnailerProgress(TimelineThumbnailer timelineThumbnailer, int order, Bitmap bitmap) {
        if (bitmap == null || order < 0 || order >= coversAdapter.getItemCount()) {
            return;
        }

        coversAdapter.setBitmap(order, bitmap);
        coversAdapter.notifyItemChanged(order);
    }

    /**
     * 加载covers
     */
    private void loadCovers() {
        int frameCount = 0;
        int stepSize = 1000;
        // Despite its name, frameCount holds the project duration in milliseconds, and every loop
        // step below is measured in milliseconds.
        frameCount = ProjectCompat.getDurationMillis(session.getProject());

        if (frameCount > 0) {
            // Example: 60000 ms gives ceil(60000 / 20) = 3000, so covers fall at 0, 3000 … 57000,
            // which is 20 entries.
            stepSize = (int) Math.ceil(1.0 * frameCount / maxCoverCount);
            final int minStepSize = 1000;
            if (stepSize < minStepSize) {
                // Rounding-up division by coverStepDivisor. Example: 10000 ms first gives 500,
                // which is under 1000, so the step becomes (10000 + 5) / 6 = 1667 and covers fall
                // at 0, 1667, 3334, 5001, 6668 and 8335, six entries. A duration of zero or less
                // runs the loop zero times and leaves the list empty.
                stepSize = (frameCount + coverStepDivisor - 1) / coverStepDivisor;
            }
        }

        List<CoverData> cds = new ArrayList<CoverData>();
        for (int i = 0; i < frameCount; i += stepSize) {
            CoverData cd = null;
            // Only the entry at time 0 is built with the flag set; the others are built with it
            // cleared.
            if (i == 0) {
                cd = new CoverData(i, true);
            } else {
                cd = new CoverData(i, false);
            }
            cds.add(cd);
        }

        mThumbnailer = bootstrap.createTimelineThumbnailer(session);
        mThumbnailer.setOnProgressCallback(this::onThumbnailerProgress);
        // The millisecond duration is scaled by 1000 for the thumbnailer's range. The count equals
        // the list size, so each thumbnail order lines up with one adapter position.
        mThumbnailer.setTimeRange(0, frameCount * 1000L, cds.size());

        int imageSize = getResources().getDimensionPixelSize(R.dimen.taopai_poster_image_size);
        mThumbnailer.setImageSize(imageSize);

        // When called from onCreate the adapter already exists, so the else branch hands it the
        // new list.
        if (null == coversAdapter) {
            coversAdapter = new VideoCoversAdapter(coversRecyclerView, cds);
        } else {
            coversAdapter.setCovers(cds);
        }
        // Started once the adapter holds the new covers, so progress callbacks find positions to
        // fill; any order outside them is discarded by onThumbnailerProgress.
        mThumbnailer.start();

        coversAdapter.setOnCoverSelectedListener(new VideoCoversAdapter.OnCoverSelectedListener() {
            @Override
            public void onCoverSelect(Bitmap bitmap, int order) {
                // The order is passed unchanged to the preview seek and, multiplied by 1000, to
                // extractFrame, whose time argument MediaMetadataRetriever reads in microseconds.
                selectedCoverIndex = order;
                if (isHomeScene()) {
                    Message message = Message.obtain();
                    message.what = seekMessageWhat;
                    message.arg1 = selectedCoverIndex;
                    mHandler.sendMessage(message);
                } else {
                    VideoPosterPageTracker.TRACKER.trackShareTimeLine(params);
                    currentCoverView.setImageBitmap(bitmap);
                    // Only when the crop view is showing is the frame re-read at full size from
                    // the elements video and loaded into the cropper. The crop is then reset so
                    // that the earlier crop box does not carry over.
                    if (mCropView.getVisibility() == View.VISIBLE) {
                        if (coverElements != null) {
                            Bitmap bm = extractFrame(getApplicationContext(), coverElements.getFileUrl(), order * 1000L);
                            mCropView.getCropImageView().setImageBitmap(bm);
                            reset();
                        }
                    }
                }
                // Picking a thumbnail always clears the local-photo selection, which sends the
                // next confirm down the generated-frame path unless the crop view is visible.
                setCoverSelectedState(false);
            }
        });
        coversAdapter.notifyDataSetChanged();
    }

    /**
     * 处理封面
     */
    private void handleCoverResult(File file, Throwable throwable) {
        // The loading view is dismissed for both a successful result and an error.
        if (null != mLoadingView) {
            mLoadingView.dismiss();
            mLoadingView.hide();
        }
        // On error the activity stays open with the loading view gone, so the user can try again.
        if (throwable != null) {
            Log.e(TAG, "failed to create video cover", throwable);
            return;
        }
        // A null or unreadable file also leaves the activity open without a result.
        if (file != null && file.canRead()) {
            finishWithCover(file);
        }
    }

    /**
     * 确认封面选择
     */
    private void confirmCover(View v) {
        TPUTUtil.VideoCover.trackCoverReplaceSure(selectedCoverIndex);

        // Created on the first confirm and reused afterwards.
        if (null == mLoadingView) {
            mLoadingView = new LoadingView(this);
        }
        mLoadingView.show();

        // Branches are tried in order: a visible crop view wins over a selected local photo, which
        // wins over generating a frame from the project.
        if (mCropView.getVisibility() == View.VISIBLE) {
            Bitmap croppedBitmap = mCropView.getCroppedBitmap();
            // A missing or recycled crop result ends the attempt here and dismisses the loading
            // view that was just shown.
            if (croppedBitmap == null || croppedBitmap.isRecycled()) {
                Log.e(TAG, "failed to create video cover");
                mLoadingView.dismiss();
                mLoadingView.hide();
                return;
            }
            // The cache key is the current time plus this object's hash code, written as a decimal
            // string.
            long currentTime = System.currentTimeMillis();
            long objectHashCode = this.hashCode();
            String coverPath = DiskLruCacheHelper.saveBitmap(getApplicationContext(), croppedBitmap, String.valueOf(currentTime + objectHashCode));
            File coverFile = new File(coverPath);
            // Passes no error, so the only check left in handleCoverResult is whether the saved
            // file is readable.
            handleCoverResult(coverFile, null);

        } else if (localPhotoView.isSelected()) {

            TPUTUtil.VideoCover.trackCoverShare();
            // 不需要进行裁剪
            finishWithCover(localCoverFile);
        } else {
            Project project = session.getProject();
            boolean isEveryoneScene = isHomeScene();
            // The target file depends on whether the home scene is active, and the same flag goes
            // to createVideoCover.
            File file = ProjectCompat.getCoverFile(this, project, isEveryoneScene);
            // Runs asynchronously, and onCoverCreated forwards the file or the error to
            // handleCoverResult.
            bootstrap.createVideoCover(project, file, selectedCoverIndex, isEveryoneScene)
                    .subscribe(this::onCoverCreated);
        }
    }

    /**
     * 判断是否为首页进入
     */
    private boolean isHomeScene() {
        // Reads bizScene from the "biz_scene" intent extra, not params.bizScene, which selects the
        // template layout.
        return "iHome".equals(bizScene);
    }

    private void finishWithCover(File coverFile) {
        // A media scanner broadcast makes the new cover file visible to other apps before the path
        // is returned.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(coverFile));
        sendBroadcast(scanIntent);

        Intent intent = new Intent();
        // Callers read the chosen cover from the "coverPath" extra of a RESULT_OK intent.
        intent.putExtra("coverPath", coverFile.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns null when the data source is rejected with IllegalArgumentException. OPTION_CLOSEST
     * asks for the frame nearest frameTime, not only the nearest sync frame.
     */
    public Bitmap extractFrame(Context context, String videoPath, long frameTime) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));
            bitmap = retriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released on every path, including after a failed setDataSource.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to do about a retriever that fails to let go
            }
        }
        return bitmap;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == seekMessageWhat) {
            if (videoView != null) {
                videoView.pause();
                // arg1 is a position in milliseconds, as VideoView.seekTo expects. The first
                // message, sent from onCreate with sendEmptyMessage, carries 0.
                videoView.seekTo(msg.arg1);
                videoView.start();
                // Clears pending repeats so that a new selection replaces the loop instead of
                // running a second one beside it.
                mHandler.removeMessages(seekMessageWhat);
                // Copies the message because the one being handled is recycled by the Looper after
                // dispatch; reposting it directly would not be allowed.
                Message tempMsg = Message.obtain(msg);
                mHandler.sendMessageDelayed(tempMsg, DELAY_TIME);
            }
        }
        return false;
    }

    private class SelectLocalFileCoverOnClickImpl implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            TPUTUtil.VideoCover.trackUpload();
            scrollTipView.setVisibility(View.INVISIBLE);

            ImageConfig.Builder builder = new ImageConfig.Builder(coverImageLoader);
            // In the template scene the picker's own crop is turned off and cropping happens later
            // in mCropView.
            if (!TextUtils.isEmpty(params.bizScene) && params.bizScene.equals("template")) {
                builder.singleSelect().closeCrop().requestCode(REQUEST_CODE_COVER);
            } else {
                builder.singleSelect().requestCode(REQUEST_CODE_COVER);
            }
            // The picker crop is given the project's width and height as its aspect ratio.
            Pair<Integer, Integer> ratio = new Pair<>(session.getProject().getWidth(), session.getProject().getHeight());
            if (ratio != null) {
                builder.crop(ratio.first, ratio.second, -1, -1);
            }
            ImageSelector.open(ShareVideoCoverActivity.this, builder.build());
        }
    }

    void onConfirmClick(View view) {
        confirmCover(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_COVER && resultCode == RESULT_OK && data != null) {
            List<String> strings = data.getStringArrayListExtra("select_result");
            // Template scene: the picked image is loaded as a bitmap no larger than the crop view
            // and put into the cropper, not used as a file.
            if (!TextUtils.isEmpty(params.bizScene) && params.bizScene.equals("template")) {
                if (strings == null || strings.size() <= 0 || TextUtils.isEmpty(strings.get(0))) {
                    return;
                }
                final ImageOptions options = new ImageOptions.Builder()
                        .setMaxSizeCompat(mCropView.getWidth(), mCropView.getHeight()).build();
                // The bitmap arrives asynchronously, while the title and selection state below
                // change at once.
                ImageSupport.getImageBitmap(strings.get(0), options)
                        .subscribe((drawable) -> applyPickedImage(drawable));
                selectLocalTitleView.setText(R.string.taopai_share_cover_re_select_video_cover);
                setCoverSelectedState(true);
            } else {
                // Other scenes keep only a readable regular file, whose path is later returned
                // as-is by confirmCover.
                if (strings == null || strings.isEmpty()) {
                    return;
                }
                File file = new File(strings.get(0));
                if (file.isFile() && file.canRead()) {
                    localCoverFile = file;
                    ImageSupport.setImageFile(localPhotoView, localCoverFile);
                    ImageSupport.setImageFile(currentCoverView, localCoverFile);
                    selectLocalTitleView.setText(R.string.taopai_share_cover_re_select_video_cover);
                    setCoverSelectedState(true);
                }

            }
        }
    }

    final void applyPickedImage(BitmapDrawable drawable) throws Exception {
        Bitmap bitmap = drawable.getBitmap();
        // A drawable without a bitmap is ignored, leaving the previous image in both views.
        if (bitmap == null) {
            return;
        }
        localPhotoView.setImageBitmap(bitmap);
        mCropView.getCropImageView().setImageBitmap(bitmap);
        reset();
    }

    /**
     * 设置封面图层选择状态
     */
    private void setCoverSelectedState(boolean localSelected) {
        // Selecting the local photo clears the thumbnail strip's selection with -1. Deselecting
        // leaves the strip alone, because the caller has just picked a thumbnail.
        if (localSelected) {
            localPhotoView.setSelected(true);
            selectLocalMaskView.setSelected(true);
            selectLocalTitleView.setVisibility(View.GONE);
            if (null != coversAdapter) {
                coversAdapter.selectCover(-1);
            }
        } else {
            localPhotoView.setSelected(false);
            selectLocalMaskView.setSelected(false);
            selectLocalTitleView.setVisibility(View.VISIBLE);
        }
    }

    private void reset() {
        mCropView.reset();
        // After the reset, a defaultAspectRatio of 2 forces a 1:1 crop target. onCreate applies
        // the same rule when it rebuilds the project from elements.
        if (params.defaultAspectRatio == 2) {
            mCropView.getCropImageView().setTargetAspectRatio(1.0f);
        }
    }

    final void onCoverCreated(File file, Throwable throwable) {
        handleCoverResult(file, throwable);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bootstrap is built from savedInstanceState, and the session created from it is
        // closed in onDestroy.
        bootstrap = Sessions.createBootstrap(this, savedInstanceState);
        session = bootstrap.createSessionClient();
        session.setUsageHint(SessionUsage.VIDEO_PREVIEW);
        final Intent intent = getIntent();

        final Uri uri = intent.getData();
        params = TaopaiParams.from(uri);

        // Only a bizScene of exactly "template" selects the template layout; empty and other
        // values use the standard one.
        if (!TextUtils.isEmpty(params.bizScene)) {
            if (params.bizScene.equals("template")) {
                setContentView(R.layout.taopai_activity_share_video_cover_template);
            } else {
                setContentView(R.layout.taopai_activity_share_video_cover);
            }
        } else {
            setContentView(R.layout.taopai_activity_share_video_cover);
        }
        initToolbar(R.id.toolbar_taopai_share, R.id.toolbar_taopai_share_title);

        currentCoverView = findViewById(R.id.img_taopai_share_current_cover);
        mCropView = (PissarroCropView) findViewById(R.id.img_taopai_share_current_crop_image);
        // Freestyle crop mode is set to 0 and the image is kept wrapped around the crop bounds.
        mCropView.getOverlayView().setFreestyleCropMode(0);
        mCropView.getCropImageView().setImageToWrapCropBounds(true);
        mCropView.getCropImageView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                VideoPosterPageTracker.TRACKER.trackShareOperation(params);
                return false;
            }
        });

        // Only the first element is used. When its video info can be read, the project's video
        // tracks are replaced by that file and the document duration is set to the track's out
        // point, so loadCovers spaces covers over this video.
        if (!TextUtils.isEmpty(params.elements)) {
            List<Elements> objects = JSONObject.parseArray(params.elements, Elements.class);
            coverElements = objects.isEmpty() ? null : (Elements) objects.get(0);
            VideoInfo videoInfo = null == coverElements ? null : CompletionUtils.readLocalVideoInfo(coverElements.getFileUrl());
            if (videoInfo != null) {
                Project project = session.getProject();
                ProjectCompat.clearVideoTracks(project);
                ProjectCompat.setVideoSize(project, videoInfo.getWidth(), videoInfo.getHeight());
                ProjectCompat.setRatioType(project, videoInfo.getRatioType());
                VideoTrack videoTrack = ProjectCompat.addVideoTrack(project, videoInfo.getPath(), 0.f);
                project.getDocument().setDuration(videoTrack.getOutPoint());
                if (params.defaultAspectRatio == 2) {
                    mCropView.getCropImageView().setTargetAspectRatio(1.0f);
                }
            }
        }

        int screenWidth = TPViewUtil.getScreenWidth(this);
        // The cover preview is made a square of screen width, but only when its parent is a
        // LinearLayout, because the LayoutParams type must match the parent.
        if (currentCoverView.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth, screenWidth);
            currentCoverView.setLayoutParams(lp);
        }

        videoView = (VideoView) findViewById(R.id.video_taopai_share_current_select_cover_frame);
        bootstrap.createVideoPreview(session.getProject(), videoView);

        // Created on the thread running onCreate, so seek messages are handled there and can touch
        // videoView.
        mHandler = new Handler(this);

        bizScene = getIntent().getStringExtra("biz_scene");

        View backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In the home scene the still cover is hidden, the video preview is shown and the seek
        // loop starts at position 0.
        if (isHomeScene()) {
            currentCoverView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(seekMessageWhat);
        }

        coversRecyclerView = findViewById(R.id.rv_taopai_share_cover_covers);
        coversRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollTipView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // Created with no covers; loadCovers later hands it the real list through setCovers.
        coversAdapter = new VideoCoversAdapter(coversRecyclerView, null);
        coversAdapter.setOnItemClickListener(new VideoCoversAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                scrollTipView.setVisibility(View.INVISIBLE);
                TPUTUtil.VideoShare.trackCoverChoiceClick();
            }
        });
        coversRecyclerView.setAdapter(coversAdapter);

        localPhotoView = findViewById(R.id.imgbtn_taopai_share_select_local_photo_file);
        // 从本地选用封面
        View selectLocalContainer = findViewById(R.id.fl_taopai_share_select_local_cover_img);
        selectLocalContainer.setOnClickListener(new SelectLocalFileCoverOnClickImpl());
        selectLocalTitleView = findViewById(R.id.tv_taopai_share_select_local_photo_file_title);
        selectLocalMaskView = findViewById(R.id.fl_taopai_share_select_local_photo_file_mask);
        //滚动提示
        scrollTipView = findViewById(R.id.tv_taopai_share_scroll_to_select_cover_tip);

        View confirmView = findViewById(R.id.btn_taopai_share_confirm_cover);
        confirmView.setOnClickListener(this::onConfirmClick);

        // Runs last because it needs the session project (possibly rebuilt above), the adapter and
        // mHandler for the selection listener.
        loadCovers();
    }

    /**
     * Stays -1 until a thumbnail is picked, and is the value handed to createVideoCover and to
     * tracking.
     */
    private int selectedCoverIndex = -1;

    @Override
    protected void onDestroy() {
        // Pending seek messages are removed first so that the loop cannot touch videoView after
        // the session is closed.
        mHandler.removeMessages(seekMessageWhat);
        session.close();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poster page tracker is told about pause and resume so that it follows the page's
        // visible time.
        VideoPosterPageTracker.TRACKER.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPosterPageTracker.TRACKER.onActivityResume(this, null);
    }
}
