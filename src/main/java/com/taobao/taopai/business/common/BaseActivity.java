/*
 * Base for the Taopai pages: it reads the entry parameters, owns the session and the upload
 * client, and decides how a page exits. onCreate builds the session objects first. It then rejects
 * missing or unusable parameters, copies the entry URI's query into the session and applies the
 * theme before calling init. Lifecycle callbacks are forwarded to the session, which onDestroy
 * closes. goNext either finishes with a result, uploads and routes the outcome to the controller
 * adapter, or calls goToNormalNext. onActivityResult passes OK results from child pages back up
 * when no controller scene is active.
 */
package com.taobao.taopai.business.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.ICheckParamsAvailable;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ShareBaseActivity;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.upload.UploadManagerClient;
import com.taobao.taopai.business.module.upload.UploadObservables;
import com.taobao.taopai.business.session.DefaultTrackerFactory;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.share.model.PublishInfoBuilder;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.business.util.KitKatCompat;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.TaoPaiUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.PublishTracker;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.taopai.utils.TPLogUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends ShareBaseActivity implements ICheckParamsAvailable {
    private static final String TAG = "taopai-BaseActivity";
    /**
     * Default request code for startActivityWithTPParam; onActivityResult forwards OK results for
     * this code and for 2001.
     */
    public static final int ACTIVITY_RESUT_FORWRAD_RQ_CODE = 110;

    /**
     * Stays null when the intent has neither the parameter extra nor a data URI, or when the
     * device check fails; onCreate then shows a toast and finishes.
     */
    public TaopaiParams mTaopaiParams;
    /**
     * Set by goNext on a return page; finishPage(true) attaches a result only when this is true.
     */
    protected boolean returnValid;

    public TixelMission getTixelMission() {
        return mTixelMission;
    }

    protected TixelMission mTixelMission;
    protected Context mContext;

    protected SessionBootstrap bootstrap;
    protected SessionClient session;

    /**
     * Called near the end of onCreate, after the theme is set, and only when parameters exist and
     * pass isParamsAvailable.
     */
    @Deprecated
    protected void init() {

    }

    /**
     * Runs after bootstrap, session and mTixelMission are built but before super.onCreate and the
     * parameter checks, so mTaopaiParams may still be null here.
     */
    protected void beforeSuperCreate(Bundle savedInstanceState) {

    }

    /**
     * Extras for the result that finishPage(true) sets; the default null yields an Intent with no
     * extras.
     */
    protected Bundle createResult() {
        return null;
    }

    /**
     * A data URI is used only when the extra is absent. That path first runs taoPaiSupported,
     * which may swap in an error layout and leave mTaopaiParams null. Any other intent takes the
     * extra, even a null one, and marks the page supported without a device check.
     */
    private void initTaopaiParams(Intent intent) {
        Serializable serializable = intent.getSerializableExtra("taopai_enter_param");
        if (serializable == null && intent.getData() != null) {
            if (!taoPaiSupported()) {
                return;
            }
            mTaopaiParams = TaopaiParams.from(intent.getData());
            KitKatCompat.applyLegacyFeatureLimits(mTaopaiParams);
        } else {
            mTaopaiParams = (TaopaiParams) intent.getSerializableExtra("taopai_enter_param");
            KitKatCompat.applyLegacyFeatureLimits(mTaopaiParams);
            supported = true;
        }
    }

    public boolean isParamsAvailable(Intent intent) {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The session objects are created before super.onCreate and before the null check, so
        // lifecycle forwarding and onDestroy still act on them when the page finishes early; the
        // tracker factory may receive null parameters.
        Intent intent = getIntent();
        initTaopaiParams(intent);

        mUploadClient = new UploadManagerClient(this);
        bootstrap = Sessions.createBootstrap(this, savedInstanceState);
        bootstrap.setTrackerFactory(new DefaultTrackerFactory(mTaopaiParams));
        session = bootstrap.createSessionClient();
        mTixelMission = bootstrap.createMission(session);
        beforeSuperCreate(savedInstanceState);
        Log.e(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        if (mTaopaiParams == null) {
            ToastUtil.toastShow(this, getString(R.string.taopai_not_support_phone));
            finish();
            return;
        }
        if (!supported) {
            return;
        }

        CustomManager.getInstance().setTaopaiParameters(mTaopaiParams);
        mTaopaiParams.fixReturnPage();

        // An intent rejected here finishes the page without setting a result.
        if (!isParamsAvailable(intent)) {
            ToastUtil.toastShow(this, "参数异常！");
            finishPage();
            return;
        }

        // For a repeated key, getQueryParameter keeps the first value, so "?a=1&a=2&b=3" yields
        // {a=1, b=3}.
        if (!TextUtils.isEmpty(mTaopaiParams.uri)) {
            Uri uri = Uri.parse(mTaopaiParams.uri);
            Map<String, String> params = new HashMap<>();
            for (String key : uri.getQueryParameterNames()) {
                params.put(key, uri.getQueryParameter(key));
            }
            session.setBizInfo(params);
        }

        setTheme(mTaopaiParams.theme);

        init();

        // A JS back action triggers goNext, while the result passed to jsFinished is ignored.
        super.jsCallback = new JsFinishedCallback() {
            @Override
            public void jsBack() {
                goNext();
            }

            @Override
            public void jsFinished(Map<String, String> bizResult) {
            }
        };
    }

    /**
     * False whenever the parameters are missing, so goNext then falls through to goToNormalNext
     * and finishPage(true) sets no result.
     */
    protected final boolean isReturnPage() {
        if (mTaopaiParams == null) {
            return false;
        }
        return mTaopaiParams.isReturnPage(this);
    }


    protected final boolean isReturnPage(Activity activity) {
        if (mTaopaiParams == null) {
            return false;
        }
        return mTaopaiParams.isReturnPage(activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (session != null) {
            session.close();
        }
    }

    /**
     * The session is told of pause and stop before super runs, and of start and resume after super
     * returns.
     */
    @Override
    protected void onPause() {
        if (session != null) {
            session.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (session != null) {
            session.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (session != null) {
            session.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (session != null) {
            session.onStop();
        }
        super.onStop();
    }

    private UploadManagerClient mUploadClient;

    protected UploadManagerClient getUploadClient() {
        return mUploadClient;
    }

    /**
     * Passes a child's result up only when the controller is destroyed or its adapter has no
     * scene, the result is RESULT_OK, the request code is 110 or 2001, and data is present. For
     * example, an OK result with data for code 110 while no scene is active sets the same result
     * here and finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((TPControllerInstance.isDestroyed() || !TPControllerInstance.getAdapter(this).hasScene()) && resultCode == Activity.RESULT_OK && (requestCode == ACTIVITY_RESUT_FORWRAD_RQ_CODE || requestCode == 2001)) {
            if (data != null) {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * Has three exits: a return page without syncUpload finishes with a result at once, and a
     * return page with syncUpload uploads first and exits from the upload callback. Any other page
     * calls goToNormalNext. The return value says whether this is a return page.
     */
    public boolean goNext() {
        if (isReturnPage() && !mTaopaiParams.syncUpload) {
            returnValid = true;
            finishPage(true);
        } else if (isReturnPage() && mTaopaiParams.syncUpload) {
            returnValid = true;
            syncUpload();
        } else {
            goToNormalNext();
        }
        return isReturnPage();
    }

    /**
     * Hook for pages that continue the flow instead of returning; the default does nothing.
     */
    protected void goToNormalNext() {
        // Do nothing
    }

    protected final void finishPage() {
        finishPage(false);
    }

    /**
     * Attaches a result only when returnResult, isReturnPage() and returnValid are all true;
     * otherwise the page finishes with whatever result was set earlier. super.finish() skips any
     * finish() override in subclasses.
     */
    protected void finishPage(boolean returnResult) {
        if (returnResult && isReturnPage() && returnValid) {
            Bundle bundle = createResult();
            Intent intent = new Intent();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            SessionResult.validateResult(intent, MediaModuleTracker.TRACKER);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Both upload paths use this to finish with the given bundle as extras, once the controller
     * adapter declines to continue or the scene finishes directly.
     */
    protected void finishSession(Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        SessionResult.validateResult(intent, MediaModuleTracker.TRACKER);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * 同步上传
     */
    protected void syncUpload() {
        // Title and content are both "from sync_publish,bizType=" followed by bizType, for example
        // "from sync_publish,bizType=abc" for bizType abc.
        String message = "from sync_publish,bizType="+ mTaopaiParams.bizType;
        syncUpload(new PublishInfoBuilder().applyParams(mTaopaiParams)
        .setTitle(message)
        .setContent(message)
        .build());
    }



    /**
     * These overloads default uploadCover to false and the tracker to null.
     */
    protected void syncUpload(ShareVideoInfo info) {
        syncUpload(info, false);
    }

    protected void syncUpload(ShareVideoInfo info, boolean uploadCover) {
        syncUpload(info, uploadCover, null);
    }

    /**
     * uploadCover is written into info before either path. With syncPublish, the upload client's
     * tracked upload reports to TaskSubscriber. Otherwise a progress indicator is shown and
     * UploadObservables reports cover and video events to the tracker when one is given. Its final
     * value or error then reaches onSyncUploadResponse, which hides the indicator.
     */
    protected void syncUpload(ShareVideoInfo info, boolean uploadCover, PublishTracker tracker) {
        info.uploadCover = uploadCover;
        if (mTaopaiParams.syncPublish) {
            mUploadClient.uploadTracked(info, tracker)
            .subscribe(new TaskSubscriber(this));
        } else {
            showProgress();
            UploadObservables.uploadVideo(info, new UploadObservables.UploadCallback() {
            @Override
            public void onCoverError(Throwable exception) {
                if (tracker != null) {
                    tracker.uploadImageFailed(exception);
                }
            }

            @Override
            public void onCoverProgress(int progress) {
            }

            @Override
            public void onCoverStart() {
                if (tracker != null) {
                    tracker.uploadImageBegin(info.mLocalVideoCoverPath);
                }
            }

            @Override
            public void onCoverUploadCompleted(String result) {
                if (tracker != null) {
                    tracker.uploadImageSuccess(info.mLocalVideoCoverPath, result);
                }
            }

            @Override
            public void onError() {
            }

            @Override
            public void onProgress(final int progress) {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onVideoError(Throwable exception) {
                if (tracker != null) {
                    tracker.uploadVideoFailed(exception);
                }
            }

            @Override
            public void onVideoProgress(int progress) {
            }

            @Override
            public void onVideoStart() {
                if (tracker != null) {
                    tracker.uploadVideoBegin(info.mLocalVideoPath);
                }
            }

            @Override
            public void onVideoUploadCompleted(final String uri, final String storedUri) {
                if (tracker != null) {
                    tracker.uploadVideoSuccess(info.mLocalVideoPath, storedUri, uri);
                }
            }
        })
        .subscribe((shareVideoInfo, throwable) -> onSyncUploadResponse(shareVideoInfo, throwable));
        }
    }

    /**
     * Success and failure both build a result carrying the share info or the error and hand it to
     * the controller adapter; if next returns false, the page finishes with that result.
     */
    private void onSyncUploadResponse(ShareVideoInfo info, Throwable thr) {
        dismissProgress();

        Bundle finalResult = new SessionResult.Builder()
            .setParams(mTaopaiParams)
            .setSession(session)
            .setShareInfo(info)
            .setError(thr)
            .build();

        if (!TPControllerInstance.getAdapter(this).next(finalResult)) {
            finishSession(finalResult);
        }
    }

    protected void startActivityWithTPParam(Intent intent) {
        startActivityWithTPParam(intent, ACTIVITY_RESUT_FORWRAD_RQ_CODE);
    }

    /**
     * Puts the parameters under the same extra that initTaopaiParams reads, so the next page takes
     * the extra path; the default code 110 is one that onActivityResult forwards.
     */
    protected void startActivityWithTPParam(Intent intent, int requestCode) {
        intent.putExtra("taopai_enter_param", mTaopaiParams);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 检查当前设备是否支持拍摄，不支持时显示提示页
     */
    protected boolean taoPaiSupported() {
        // A support code of 0 means supported; any other code replaces the content with the result
        // layout, whose confirm button finishes the page unless it is already finishing.
        int code = TaoPaiUtil.getSupportCode();
        supported = code == 0;
        if (!supported) {
            setContentView(R.layout.taopai_activity_share_result);
            initToolbar(R.id.toolbar_taopai_share_result, R.id.toolbar_taopai_share_result_title, "视频录制");
            findViewById(R.id.btn_taopai_share_result_confirm_share_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFinishing()) {
                    return;
                }
                finish();
            }
        });
            // This is the default message. Codes 1 and 2 each choose their own message, code 3
            // does so only when the app's package name matches the fixed value, and any other code
            // keeps the default.
            String content = getResources().getString(R.string.taopai_recorder_open_fail);

            if (code == 1) {
                content = getResources().getString(R.string.taopai_qn_recorder_low_sdk);
            } else if (code == 2) {
                content = getResources().getString(R.string.taopai_qn_recorder_not_support_phone);
            } else if (code == 3 && TextUtils.equals(getApplication().getPackageName(), "com.taobao.qianniu")) {
                content = getResources().getString(R.string.taopai_qn_recorder_update_qn);
            }
            ((TextView) findViewById(R.id.taopai_share_result_review_tip)).setText(content);
        }
        if (Build.VERSION.SDK_INT < 21) {
            TPUTUtil.trackSystemNotSupported(Build.VERSION.SDK_INT);
        }

        return supported;
    }

    /**
     * Observer for the syncPublish upload; onSuccess hands the value to handleInfo. Both outcomes
     * finish directly when bizScene is set and configuration says to finish that scene directly.
     * Otherwise they go to the controller adapter and finish when it returns false. onSubscribe
     * ignores the disposable.
     */
    public class TaskSubscriber implements SingleObserver<ShareVideoInfo> {
        /**
         * The activity used to look up the controller adapter; syncUpload passes the enclosing
         * activity.
         */
        Activity mActivity;
        TaskSubscriber(Activity activity){
            mActivity = activity;
        }

        public void onSubscribe(Disposable d) {
        }

        public void handleInfo(ShareVideoInfo value) {
            TPLogUtils.d("onNext: ");
            Bundle finalResult = new SessionResult.Builder()
                .setParams(mTaopaiParams)
                .setSession(session)
                .setShareInfo(value)
                .build();

            if (!TextUtils.isEmpty(mTaopaiParams.bizScene) && OrangeUtil.shouldFinishDirectly(mTaopaiParams.bizScene)) {
                finishSession(finalResult);
            } else if (!TPControllerInstance.getAdapter(mActivity).next(finalResult)) {
                finishSession(finalResult);
            }
            TPLogUtils.d("onCompleted: ");
        }

        public void onError(Throwable e) {
            // On error, the result carries the message "publish error" and no share info.
            Bundle finalResult = new SessionResult.Builder()
                .setParams(mTaopaiParams)
                .setSession(session)
                .setMessage("publish error")
                .build();

            if (!TextUtils.isEmpty(mTaopaiParams.bizScene) && OrangeUtil.shouldFinishDirectly(mTaopaiParams.bizScene)) {
                finishSession(finalResult);
            } else if (!TPControllerInstance.getAdapter(mActivity).next(finalResult)) {
                finishSession(finalResult);
            }

            TPLogUtils.d("onError: ");
        }

        public void onSuccess(ShareVideoInfo value) {
            handleInfo(value);
        }
    }
}
