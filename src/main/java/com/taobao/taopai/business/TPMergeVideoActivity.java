/*
 * Exports the session's project to a video file while showing progress and a cover image, then
 * sends the result on. onCreate either skips the export and calls complete with the project's
 * existing video path, or creates a CompositionExporter whose message, error and progress
 * callbacks go to complete, onError and onProgress. complete picks one route: syncUpload,
 * newGoBack or goback, or doShareVideo. newGoBack and goback may first grab a frame as the cover
 * and upload it before finishing. Two flags share state with that flow: mHasBack marks an export
 * the user cancelled, so a late completion only finishes, and mMergeComplete tells onKeyDown
 * whether export has ended.
 */
package com.taobao.taopai.business;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.api.extension.ExtensionModule;
import com.taobao.taopai.api.viewmodel.RenderJobViewModel;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.business.common.ReturnType;
import com.taobao.taopai.business.draft.DraftService;
import com.taobao.taopai.business.module.upload.UploadManagerClient;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.session.SubMission;
import com.taobao.taopai.business.share.model.PublishInfoBuilder;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.view.RectangleOutlineProgressDrawable;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.PublishTracker;
import com.taobao.taopai.tracking.impl.PublishTrackerImpl;
import com.taobao.taopai.ui.FailureMapper;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.taopai.utils.TPViewUtil;
import com.taobao.tixel.api.media.CompositionExporter;
import com.taobao.tixel.api.media.OnEventCallback;
import com.taobao.tixel.api.media.OnProgressCallback;
import com.taobao.tixel.api.session.SessionUsage;
import com.uploader.export.ITaskResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

import javax.inject.Inject;

public class TPMergeVideoActivity extends BaseActivity
implements ObjectLocator<Activity> {
    private static final String TAG = "VideoExportActivity";
    /**
     * Created in onCreate only when the export is not skipped, so it stays null on the skip path
     * and every cancel call is null-guarded.
     */
    private CompositionExporter mTPMergeThread;
    /**
     * Set by complete unless the user had already backed out; onKeyDown reads it to tell a running
     * export from a finished one.
     */
    private boolean mMergeComplete;
    /**
     * Set whenever a running exporter is cancelled by back or onDestroy; complete then deletes the
     * draft and finishes without routing anywhere.
     */
    private boolean mHasBack;
    private PublishTracker mUploadTracker;
    private RectangleOutlineProgressDrawable mProgressDrawable;
    /**
     * Pending poster-image subscription; nulled when its result arrives and disposed on destroy or
     * on back during export.
     */
    private Disposable mPosterImageJob;

    /**
     * Static, so every onCreate overwrites the value for all instances.
     */
    private static String mTempFileDir;

    private ImageView mVideoCoverImg;
    private ShareVideoInfo shareVideoInfo;
    private MutableRenderJobViewModel viewModel;

    /**
     * Exposes a progress setter that the read-only base lacks; progress events of type 1 feed it,
     * and locate hands it out.
     */
    private static class MutableRenderJobViewModel extends RenderJobViewModel {
        public void setProgress(float progress) {
            this.progress = progress;
            notifyPropertyChanged(34);
        }
    }

    /**
     * The share info stored under "tp_share_info" is read back in onCreate, and the session writes
     * its own data into the same intent.
     */
    public static Intent newIntent(Context context, SessionClient session, ShareVideoInfo info) {
        Intent intent = new Intent(context, TPMergeVideoActivity.class)
            .putExtra("tp_share_info", info);
        session.fillSessionData(intent);
        return intent;
    }

    /**
     * May stay null after injection, so onStart, onStop and onDestroy all check it.
     */
    @Nullable
    @Inject
    ExtensionModule extensionModule;

    @RequiresApi (api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before injection runs, so locate never hands out a null view model once onCreate
        // continues.
        viewModel = new MutableRenderJobViewModel();
        DaggerMergePageComponent.builder()
            .setActivity(this)
            .get()
            .inject(this)
        ;
        // The session is tagged with mission and usage before the project is read or the exporter
        // is created from it.
        session.setSubMission(SubMission.VIDEOMERGE);
        session.setUsageHint(SessionUsage.VIDEO_EXPORT);
        final Project project = session.getProject();
        mUploadTracker = new PublishTrackerImpl(session);
        TPUTUtil.VideoExport.onActivityCreate(this);
        mTempFileDir = TPFileUtils.getTempFileDir(this);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();//隐藏
        }
        // Can be null when the intent lacks the extra; doShareVideo then builds one from the
        // params and session.
        shareVideoInfo = (ShareVideoInfo)getIntent().getSerializableExtra("tp_share_info");
        setContentView(R.layout.tp_merge_video_layout);

        findViewById(R.id.tp_merge_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back cancels the export only if one was started; on the skip path there is
                // nothing to cancel.
                if (null != mTPMergeThread) {
                    mTPMergeThread.cancel();
                    mHasBack = true;
                }
                finish();
            }
        });

        mVideoCoverImg = findViewById(R.id.tp_merge_video_play);

        mProgressDrawable = new RectangleOutlineProgressDrawable(this, R.style.Drawable_Taopai_RectangleOutlineProgress);
        final ImageView progress =  findViewById(R.id.tp_merge_progress);
        progress.setImageDrawable(mProgressDrawable);

        // Sizes the progress outline to the project's width-to-height ratio so it frames the
        // video.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)progress.getLayoutParams();
        TPViewUtil.setAspectSize(layoutParams, project.getWidth(), project.getHeight());
        progress.setLayoutParams(layoutParams);

        // initData fails only when mTaopaiParams is null, and everything after this relies on it.
        if (!initData()) {
            Snackbar.make(findViewById(R.id.tp_merge_root),  R.string.taopai_export_error, Snackbar.LENGTH_INDEFINITE).show();
            MediaModuleTracker.TRACKER.commitInvalidData();
            finish();
            return;
        }

        generateVideoCover();

        // The export is skipped only if ProjectCompat allows it for the legacy-export flag, the
        // device is below Android 10 (Q) and no video preset is given; complete then runs at once
        // with skip=true, so the media scanner is not notified.
        if (ProjectCompat.shouldSkipExport(project, OrangeUtil.isLegacyExportEnabled(OrangeConfig.getInstance())) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && TextUtils.isEmpty(mTaopaiParams.videoPreset)) {
            complete(null, ProjectCompat.getVideoPath(project), true);

        } else {
            project.setVideoEncodeQuality(mTaopaiParams.getPublishVideoQuality());

            mTPMergeThread = bootstrap.createExporter(session, mTaopaiParams.videoPreset);
            // every shard except bit 17
            mTPMergeThread.setShardMask(~(1 << 17));
            // The message callback's args is the output path string, and the error callback's args
            // is the Throwable.
            mTPMergeThread.setOnMessageCallback(new OnEventCallback() {
                @Override
                public void onEvent(final Object sender, final Object args) {
                    complete((CompositionExporter)sender, (String)args);
                }
            });
            mTPMergeThread.setOnErrorCallback(new OnEventCallback() {
                @Override
                public void onEvent(final Object sender, final Object args) {
                    onError((CompositionExporter)sender, (Throwable)args);
                }
            });
            mTPMergeThread.setOnProgressCallback(new OnProgressCallback() {
                @Override
                public void onProgress(final Object sender, final int what, final float progress) {
                    TPMergeVideoActivity.this.onProgress((CompositionExporter)sender, what, progress);
                }
            });
            File file = ProjectCompat.getExportFile(this, project);
            Log.debugf(TAG, "VideoExport: path=%s", file);

            // The output file is set before start, since the exporter writes there from the
            // beginning.
            mTPMergeThread.setOutputFile(file);
            mTPMergeThread.start();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting mHasBack here means a completion that still arrives after destroy only deletes
        // the draft and finishes.
        if (mTPMergeThread != null) {
            mTPMergeThread.cancel();
            mHasBack = true;
        }
        if (mPosterImageJob != null) {
            mPosterImageJob.dispose();
            mPosterImageJob = null;
        }
        if (extensionModule != null) {
            extensionModule.close();
            extensionModule = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only on API 16+. During export it cancels, marks mHasBack and drops
        // the poster job; after export it still cancels the exporter. Either way the activity
        // finishes and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!mMergeComplete && mTPMergeThread != null) {
                mTPMergeThread.cancel();
                mHasBack = true;
                if (mPosterImageJob != null) {
                    mPosterImageJob.dispose();
                    mPosterImageJob = null;
                }
            } else if (mTPMergeThread != null) {
                mTPMergeThread.cancel();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (extensionModule != null) {
            extensionModule.start();
        }
    }

    @Override
    protected void onStop() {
        if (extensionModule != null) {
            extensionModule.stop();
        }
        super.onStop();
    }

    @Override
    public <T> T locate(Activity activity, Class<T> reqiredClass) {
        // Exact class equality, so a subclass or interface of Activity or RenderJobViewModel gets
        // null.
        if (Activity.class == reqiredClass) {
            return reqiredClass.cast(this);
        } else if (RenderJobViewModel.class == reqiredClass) {
            return reqiredClass.cast(viewModel);
        } else {
            return null;
        }
    }

    private void complete(CompositionExporter merge, String mergePath) {
        complete(merge, mergePath, false);
    }

    /**
     * The draft named by the "draftKey" extra is deleted before the mHasBack check, so it is
     * removed even when the user backed out of the export.
     */
    private void complete(CompositionExporter merge, String mergePath, boolean skip) {
        if (getIntent() != null) {
            String draftKey = getIntent().getStringExtra("draftKey");
            if (!TextUtils.isEmpty(draftKey)) {
                DraftService.runDeleteDraft(this, draftKey);
            }
        }
        if (mHasBack) { //导出过程中点击返回
            finish();
            return;
        }
        mMergeComplete = true;
        boolean needScanner = false;
        Project project = session.getProject();
        // The media scanner is notified only when an export actually ran, the project needs
        // merging and a path came back.
        if (!skip && project != null && ProjectCompat.isMergeRequired(project)) {
            needScanner = true;
        }
        if (mergePath != null && needScanner) {
            TPFileUtils.notifyMediaScanner(this, new File(mergePath));
        }

        View mergeTips = findViewById(R.id.tp_merge_tips);
        mergeTips.setVisibility(View.GONE);

        // videoPath is set before routing so every branch below sees the exported file.
        mTaopaiParams.videoPath = mergePath;
        // 导航模式
        if (TPControllerInstance.getAdapter(this).hasScene() && !OrangeUtil.isSceneFlowDisabled()) {
            // Scene mode: with syncUpload the upload starts in place; otherwise the result goes to
            // the scene adapter.
            if (mTaopaiParams.syncUpload)  {
                syncUpload();
            } else {
                newGoBack(mergePath);
            }
        }
        // 兼容模式
        else {
            // Compat mode: a return page without syncUpload finishes the session with the result,
            // a return page with syncUpload uploads, and anything else goes to the share flow.
            if (isReturnPage() && !mTaopaiParams.syncUpload) {
                goback(mergePath);
            } else if (isReturnPage()) {
                syncUpload();
            } else {
                doShareVideo(mergePath);
            }
        }
    }

    private void onError(CompositionExporter merge, Throwable t) {
        // The tips view stays visible here because only complete hides it, so the error text
        // replaces the progress tip; the activity stays open.
        String errInfo = FailureMapper.toMessage(this, t, R.string.taopai_export_error_with_code);
        ((TextView)findViewById(R.id.tp_merge_tips)).setText(errInfo);
        MediaModuleTracker.TRACKER.commitExportFail(t);
    }

    private void onProgress(CompositionExporter merge, int type, float progress) {
        if (null != mTPMergeThread) {
            switch (type) {
            case 0: // progress measured against the composition duration
                if (null != mProgressDrawable) {
                    // Type 0 values are in the exporter's duration units; for example 2.5 of a
                    // duration of 10 gives 0.25 on the outline. Type 1 values go to the view model
                    // unchanged, and other types are ignored.
                    float p = progress / mTPMergeThread.getDuration();
                    mProgressDrawable.setProgress(p);
                }
            break;
            case 1:
                viewModel.setProgress(progress);
                break;
            default:
                break;
            }
        }
    }

    private void doShareVideo(String mergePath) {
        Project project = session.getProject();
        mTaopaiParams.videoPath = mergePath;

        // The detail biz type goes to the goods list if that page is configured, else nothing
        // happens; it never uploads or tracks.
        if (mTaopaiParams.isQianniuDetailBizType()) {
            if (BuildConfig.GOODS_LIST_ACTIVITY == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("taopai_enter_param", mTaopaiParams);
            TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.goodsListUrl, bundle);
            return;
        }

        if (shareVideoInfo == null) {
            shareVideoInfo = new PublishInfoBuilder().applyParams(mTaopaiParams).applySession(session).build();
        }
        shareVideoInfo.mLocalVideoPath = mergePath;
        // Divides by 1000 and truncates, so 12500 becomes 12.
        shareVideoInfo.mDuration = (int)(1.0 * MediaUtil.getVideoDuration(mergePath) / 1000);

        UploadManagerClient uploader = getUploadClient();
        // Projects with source info are marked videoType 1 and submitted directly; others are
        // added as tracked tasks.
        if (ProjectCompat.getSourceInfo(project) != null) {
            shareVideoInfo.videoType = 1;
            uploader.submitTask(shareVideoInfo, mUploadTracker);
        } else {
            uploader.addTaskTracked(shareVideoInfo, null, mUploadTracker);
        }

        if (BuildConfig.USER_HOME_PAGE_ACTIVITY == null) { // no user home page: return instead of navigating
            mTaopaiParams.returnPage = ReturnType.EDIT;
            returnValid = true;
            finish();
        } else {
            final Bundle args = new Bundle();
            args.putSerializable("taopai_enter_param", mTaopaiParams);
            TPControllerInstance.getAdapter(this).nextTo(PageUrlConstants.uploadManagerUrl, args);
        }
        // Recorded on both the finish and navigate branches, after the upload task is queued.
        TPUTUtil.VideoExport.trackPublish();
    }

    /**
     * 生成视频封面
     */
    private void generateVideoCover() {
        // A supplied cover path is shown through the image adapter, and no poster job is started.
        if (!TextUtils.isEmpty(mTaopaiParams.coverImagePath)) {
            TPAdapterInstance.imageAdapter.setImage(mTaopaiParams.coverImagePath, mVideoCoverImg);
            return;
        }

        // onPosterImageResult receives either the bitmap or the error and clears the job
        // reference.
        mPosterImageJob =
            bootstrap.getPosterImage(session).subscribe(
                (Bitmap bitmap, final Throwable throwable) -> onPosterImageResult(bitmap, throwable)
            );
    }

    private void onPosterImageResult(Bitmap posterImage, Throwable throwable) {
        // Cleared first so onDestroy or back will not dispose a job that has already delivered.
        mPosterImageJob = null;

        if (null != throwable) {
            // only logged, not shown: a missing poster image is not an error
            Log.e(TAG, "thumbnail not created", throwable);
            return;
        }

        mVideoCoverImg.setImageBitmap(posterImage);
    }

    private boolean initData() {
        if (mTaopaiParams == null) {
            return false;
        }
        return true;
    }

    /**
     * A supplied cover is used as-is only when the path is set, the params allow it and the biz
     * type is not uni-publish. Otherwise a frame is read from the exported file in the background
     * and saved to the cover file. Then, on the main thread, the path is recorded, the cover is
     * uploaded if requested, and the session finishes whether the upload works or fails.
     */
    private void goback(String mergePath) {
        if (!TextUtils.isEmpty(mTaopaiParams.coverImagePath)
                && mTaopaiParams.useSuppliedPosterImage()
                && !mTaopaiParams.isUniPublishBizType()) {
            completeInternal(mergePath);
            return;
        }
        final File coverFile = ProjectCompat.getCoverFile(this, session.getProject(), false);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = MediaUtil.getVideoFrame(mergePath, -1L, -1);
                MediaUtil.saveBitmap(coverFile, bitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                mTaopaiParams.coverImagePath = coverFile.getAbsolutePath();

                if (mTaopaiParams.syncUploadVideoCover) {
                    DataService.getInstance()
                        .uploadImage(coverFile.getAbsolutePath(), (Observer) null)
                        .subscribe(
                            new Consumer<ITaskResult>() {
                                @Override
                                public void accept(ITaskResult iTaskResult) throws Exception {
                                    String fileUrl = iTaskResult.getFileUrl();
                                    // An empty URL leaves any earlier coverImageCdnUrl unchanged.
                                    if (!TextUtils.isEmpty(fileUrl)) {
                                        mTaopaiParams.coverImageCdnUrl = fileUrl;
                                    }
                                    completeInternal(mergePath);
                                }

                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.e("TaoPai", "error upload cover:" + throwable.toString());
                                    completeInternal(mergePath);
                                }
                            }

                        );
                } else {
                    completeInternal(mergePath);
                }
            }

        }.execute();
    }

    private void completeInternal(String mergePath) {
        // Packs params, session and the video path into the bundle that finishSession returns to
        // the caller.
        final Bundle result = new SessionResult.Builder()
            .setParams(mTaopaiParams)
            .setSession(session)
            .setVideoUrl(mergePath)
            .build();
        finishSession(result);
    }

    /**
     * Same cover handling as goback, but the result goes to the scene adapter's next instead of
     * finishing the session.
     */
    private void newGoBack(String mergePath) {
        if (!TextUtils.isEmpty(mTaopaiParams.coverImagePath)
            && mTaopaiParams.useSuppliedPosterImage()
            && !mTaopaiParams.isUniPublishBizType()) {
            newCompleteInternal(mergePath);
            return;
        }
        final File coverFile = ProjectCompat.getCoverFile(this, session.getProject(), false);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = MediaUtil.getVideoFrame(mergePath, -1L, -1);
                MediaUtil.saveBitmap(coverFile, bitmap);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                mTaopaiParams.coverImagePath = coverFile.getAbsolutePath();

                if (mTaopaiParams.syncUploadVideoCover) {
                    DataService.getInstance()
                        .uploadImage(coverFile.getAbsolutePath(), (Observer) null)
                        .subscribe(
                            new Consumer<ITaskResult>() {
                                @Override
                                public void accept(ITaskResult iTaskResult) throws Exception {
                                    String fileUrl = iTaskResult.getFileUrl();
                                    if (!TextUtils.isEmpty(fileUrl)) {
                                        mTaopaiParams.coverImageCdnUrl = fileUrl;
                                    }
                                    newCompleteInternal(mergePath);
                                }

                            },
                            new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    Log.e("TaoPai", "error upload cover:" + throwable.toString());
                                    newCompleteInternal(mergePath);
                                }
                            }

                        );
                } else {
                    newCompleteInternal(mergePath);
                }
            }

        }.execute();
    }

    private void newCompleteInternal(String mergePath) {
        Bundle result = new SessionResult.Builder()
            .setParams(mTaopaiParams)
            .setSession(session)
            .setVideoUrl(mergePath)
            .build();

        TPControllerInstance.getAdapter(this).next(result);
    }

    @Override
    protected void syncUpload() {
        // Share info from the intent is uploaded with the publish tracker; without it the base
        // class handles the upload.
        if (shareVideoInfo != null) {
            syncUpload(shareVideoInfo, true, mUploadTracker);
        } else {
            Log.w(TAG, "no share info");
            super.syncUpload();
        }
    }
}
