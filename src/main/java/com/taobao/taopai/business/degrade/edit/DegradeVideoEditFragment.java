/*
 * Plays the chosen video in a loop and, in the background, saves a frame of it as a JPEG cover in
 * a "poster" cache directory. When the cover task finishes, it stores the cover path in
 * mCoverImagePath, which enables the confirm button. On confirm, a video known only by a content
 * URI is first copied into a "video" cache directory; a video with a plain file path is used as
 * is. The cover may then be uploaded, and the video path, cover path and any cover URL are
 * returned as the activity result through the controller adapter. The state these steps share is
 * mVideoInfos, mCoverImagePath and mTaopaiParams, so they must run in this order: onCreateView,
 * then onViewCreated, then the cover task, then confirm.
 */
package com.taobao.taopai.business.degrade.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.util.CustomClickListener;
import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.taopai.workspace.DirectoryLayout;
import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑页面 (降生)
 */
public class DegradeVideoEditFragment extends Fragment
    implements MediaPlayer.OnCompletionListener {
    /**
     * Read from the arguments in onCreateView; onNext reads syncUploadVideoCover and the upload
     * step may set coverImageCdnUrl, which sendResult then reads.
     */
    public TaopaiParams mTaopaiParams;
    /**
     * Only the first entry is ever played, used for the cover or copied.
     */
    private List<VideoInfo> mVideoInfos;
    private VideoView mVideoView;
    private Toolbar mToolbar;
    /**
     * Stays null until GenerateCoverTask finishes, and the confirm click returns early while it is
     * empty.
     */
    private String mCoverImagePath;

    /**
     * Restarting on completion makes playback loop.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        mVideoView.start();
    }

    private void setupToolbar(View view) {
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.drawable.taorecorder_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // nextClickListener is an instance field initialized at construction, so it is already
        // assigned when this runs.
        view.findViewById(R.id.ensure).setOnClickListener(nextClickListener);
    }

    private void initVideoView(View view) {
        // A single path passed in the arguments takes precedence over the list carried by the
        // hosting activity's intent.
        String videoPath = getArguments().getString("VIDEO_PATH");
        if(!TextUtils.isEmpty(videoPath)){
            mVideoInfos = new ArrayList<>();
            VideoInfo videoInfo = new VideoInfo(videoPath);
            mVideoInfos.add(videoInfo);
        }else {
            mVideoInfos = (List<VideoInfo>) getActivity().getIntent().getSerializableExtra("taopai_clip_local_video_info");
        }

        // With no video, the view is never bound and nothing plays; onViewCreated makes the same
        // check and skips cover generation too.
        if(mVideoInfos == null || mVideoInfos.isEmpty()){
            return;
        }
        mVideoView = (VideoView) view.findViewById(R.id.video_view);

        // A content URI is preferred over the plain path when both exist.
        Uri videoUri = mVideoInfos.get(0).getContentUri();
        if(videoUri != null){
            mVideoView.setVideoURI(videoUri);
        }else {
            mVideoView.setVideoPath(mVideoInfos.get(0).getPath());
        }

        mVideoView.setOnCompletionListener(this);
        mVideoView.start();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mTaopaiParams = (TaopaiParams)getArguments().getSerializable("taopai_enter_param");

        return inflater.inflate(R.layout.taopai_degrade_video_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        setupToolbar(view);
        initVideoView(view);
        // The cover task reads mVideoInfos.get(0), so it is started only when initVideoView found
        // at least one video.
        if (mVideoInfos != null && !mVideoInfos.isEmpty()) {
            generateVideoCover();
        }
    }

    private void generateVideoCover() {
        new GenerateCoverTask(this).execute();
    }

    /**
     * Holds the fragment weakly so the pending task does not keep a destroyed fragment alive; the
     * cache directory is resolved in the constructor, on the calling thread.
     */
    private static class GenerateCoverTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<DegradeVideoEditFragment> fragmentRef;
        File cacheDir;
        GenerateCoverTask(DegradeVideoEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            cacheDir = DirectoryLayout.getCacheDirectory(fragment.getContext(), "poster");
        }

        @Override
        protected String doInBackground(Void... params) {
            String path;
            DegradeVideoEditFragment fragment = fragmentRef.get();
            // If the fragment is gone or removed, null is returned and onPostExecute stores that
            // null as the cover path.
            if (fragment == null || !fragment.isAdded()) {
                return null;
            }
            cacheDir.mkdirs();
            // The name comes from the VideoInfo's hashCode, e.g. 12345 gives "cover12345.jpg", so
            // a later run with the same hash overwrites the file.
            File coverImageFile = new File(cacheDir, "cover" + fragment.mVideoInfos.get(0).hashCode() + ".jpg");
            path = coverImageFile.getAbsolutePath();

            Bitmap bitmap;
            Uri videoUri = fragment.mVideoInfos.get(0).getContentUri();
            // A content URI needs a Context to be read, while a file path can be opened directly.
            if(videoUri != null){
                bitmap = MediaUtil.getVideoFrame(fragment.getContext(),
                    videoUri, -1L, -1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }else {
                bitmap = MediaUtil.getVideoFrame(
                    fragment.mVideoInfos.get(0).getPath(), -1L, -1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            }

            MediaUtil.saveBitmap(coverImageFile, bitmap);

            return path;
        }

        @Override
        protected void onPostExecute(String coverPath) {
            super.onPostExecute(coverPath);
            DegradeVideoEditFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            // Setting this path is what lets the confirm button proceed.
            fragment.mCoverImagePath = coverPath;
        }
    }

    private final CustomClickListener nextClickListener = new CustomClickListener() {

        @Override
        protected void onIgnoredClick() {
        }

        @Override
        protected void onValidClick() {
            // Confirm does nothing until the cover task has produced a path.
            if (TextUtils.isEmpty(mCoverImagePath)) {
                return;
            }
            //降生用户如果可以通过uri选择手机里的视频，上传之前需要先拷贝到应用私有目录
            if(mVideoInfos.get(0).getContentUri()!=null){
                // The copy runs off the main thread, and its onPostExecute continues with onNext
                // using the copied file's path.
                new CopyVideoTask(DegradeVideoEditFragment.this).execute();
            }else {
                onNext(mVideoInfos.get(0).getPath());
            }
        }
    };

    private static class CopyVideoTask extends AsyncTask<Void, Void, String> {
        private final WeakReference<DegradeVideoEditFragment> fragmentRef;
        File cacheDir;
        CopyVideoTask(DegradeVideoEditFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            cacheDir = DirectoryLayout.getCacheDirectory(fragment.getContext(), "video");
        }

        @Override
        protected String doInBackground(Void... params) {
            String path;

            DegradeVideoEditFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return null;
            }

            cacheDir.mkdirs();
            // Same naming scheme as the cover, e.g. hashCode 12345 gives "video12345.mp4".
            File videoFile = new File(cacheDir, "video" + fragment.mVideoInfos.get(0).hashCode() + ".mp4");
            path = videoFile.getAbsolutePath();
            TPFileUtils.copyUriToFile(fragment.getContext(),fragment.mVideoInfos.get(0).getContentUri(), videoFile);

            return path;
        }

        @Override
        protected void onPostExecute(String videoPath) {
            super.onPostExecute(videoPath);
            DegradeVideoEditFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            fragment.onNext(videoPath);
        }
    }

    /**
     * With syncUploadVideoCover set, sendResult waits for the upload to either succeed or fail,
     * and both outcomes call it. A failed upload therefore only loses the cover URL, not the
     * result.
     */
    private void onNext(String videoPath) {
        if (mTaopaiParams.syncUploadVideoCover) {
            DataService.getInstance().uploadImage(mCoverImagePath, null).subscribe(new Consumer<ITaskResult>() {
                @Override
                public void accept(ITaskResult result) throws Exception {
                    String cdnUrl = result.getFileUrl();
                    // Only a non-empty URL replaces coverImageCdnUrl, so any earlier value is kept
                    // otherwise.
                    if (!TextUtils.isEmpty(cdnUrl)) {
                        mTaopaiParams.coverImageCdnUrl = cdnUrl;
                    }
                    sendResult(videoPath);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("TaoPai", "error upload cover:" + throwable.toString());
                    sendResult(videoPath);
                }
            });
        } else {
            sendResult(videoPath);
        }
    }

    /**
     * Packs the video path under "videoURL", the local cover under "coverImage" and, if known, the
     * uploaded cover under "coverUrl", then sets it as the activity's OK result.
     */
    private void sendResult(String videoPath) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("videoURL", videoPath);
        data.putExtra("coverImage", mCoverImagePath);
        if (!TextUtils.isEmpty(mTaopaiParams.coverImageCdnUrl)) {
            data.putExtra("coverUrl", mTaopaiParams.coverImageCdnUrl);
        }
        activity.setResult(Activity.RESULT_OK, data);
        // The pages hand their results to the controller adapter, which unwinds them to the entry.
        ITPControllerAdapter controllerAdapter = TPControllerInstance.getAdapter(activity);
        if (controllerAdapter != null) {
            // Without an adapter, only setResult has happened and no page is popped here.
            controllerAdapter.popAll(data);
        }

    }
}
