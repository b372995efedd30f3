/*
 * Hosts the upload-management page: a Weex fragment is loaded with the current tasks as JSON, and
 * events reaching a TaskListener registered on an UploadManagerClient are forwarded to
 * UploadProgressClient objects the page registers. init copies the client's tasks into taskList.
 * Progress events update that copy in place, while error, removal and completion events reload it
 * and push the matching task. A local broadcast carrying a video path asks for a task to be
 * re-uploaded. Its receiver is registered in init and onStart and dropped in onStop, which also
 * calls stopAll on the client.
 */
package com.taobao.taopai.business.module.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.aliweex.bundle.WeexPageFragment;
import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.upload.TaskModel;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.session.PageContract;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.VideoManagerPageTracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.weex.UploadPageData;
import com.taobao.taopai.business.weex.UploadProgressClient;
import com.taobao.taopai.business.weex.UploadProgressHost;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPLogUtils;
import com.taobao.weex.WXSDKInstance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadManagerActivity extends BaseActivity implements UploadProgressHost {

    private static final String TAG = "UploadManagerActivity";
    private WeexPageFragment weexFragment;

    private UploadManagerClient uploadClient;
    /**
     * Local copy of the client's tasks: refreshTask refills it completely, while onProgress
     * changes entries in place.
     */
    private List<TaskModel> taskList = new ArrayList<>();
    /**
     * Each client here receives the whole TaskModel on every update.
     */
    private final List<UploadProgressClient> listeners = Collections.synchronizedList(new ArrayList<UploadProgressClient>());
    private TaskListenerImpl taskListener;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver receiver;

    /**
     * taskList must be filled before buildWeexData runs, or the page starts without task data.
     * Registering the receiver here makes the first onStart call a no-op.
     */
    @Override
    protected void init() {
        setContentView(R.layout.taopai_weex_root);
        uploadClient = new UploadManagerClient(this);
        taskList.addAll(uploadClient.getTasks());
        taskListener = new TaskListenerImpl(this);

        uploadClient.addListener(taskListener);

        String url = OrangeUtil.getUploadPageUrl(this);
        weexFragment = (WeexPageFragment) WeexPageFragment
                .newInstanceWithUrl(this, WeexPageFragment.class, url, url, null, buildWeexData(), R.id.fl_weex_root);
        weexFragment.setRenderListener(new UploadWeexListener());


        registerReuploadReceiver();
    }

    /**
     * Runs only once per registration because of the localBroadcastManager check: init and onStart
     * both call it, and only the first call after creation or after unregisterReceiver registers.
     */
    private void registerReuploadReceiver() {
        if (localBroadcastManager == null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The taskKey extra is compared with each task's local video path. The first
                    // match is marked uploading and passed to deleteTask; no match does nothing.
                    String localFilePath = intent.getStringExtra("taskKey");
                    if (taskList == null) {
                        return;
                    }
                    for (TaskModel task : taskList) {
                        if (TextUtils.equals(localFilePath, task.video.mLocalVideoPath)) {
                            task.status = TaskManager.STATUS_UPLOADING;
                            uploadClient.deleteTask(task);
                            return;
                        }

                    }
                }
            };
            localBroadcastManager.registerReceiver(receiver, new IntentFilter("com.taobao.android.taopai.broadcast.reupload"));
        }
    }

    /**
     * Returns null when there are no tasks, so the fragment gets no initial data; otherwise the
     * client converts the tasks and fastjson serializes them.
     */
    public String buildWeexData() {
        if ((taskList == null) || (0 == taskList.size())) {
            return null;
        }
        UploadPageData data = new UploadPageData();
        data.bizData = uploadClient.toUploadBeans(taskList);
        return JSON.toJSONString(data);
    }


    /**
     * Reloads the whole list from the client, then pushes only the task whose video equals the
     * given one. A task the client no longer holds finds no match, so page clients get nothing.
     */
    private void refreshTask(ShareVideoInfo video) {
        taskList.clear();
        taskList.addAll(uploadClient.getTasks());
        if (taskList == null) {
            taskList = new ArrayList<>();
        }
        if (taskList != null) {
            for (TaskModel task : taskList) {
                if (task.video.equals(video)) {
                    if (listeners != null) {
                        for (UploadProgressClient resultClient : listeners) {
                            resultClient.progress(task);
                        }
                    }
                    break;
                }
            }
        }
    }


    private void onProgress(ShareVideoInfo video, int progress) {
        TPLogUtils.d("onProgress() called with: video = [" + video + "], progress = [" + progress + "]");

        // Values -1 and -2 are ignored and change neither task.progress nor the page clients.
        if (progress == -1 || progress == -2) {
            return;
        }

        // Updates only the first matching task in the local copy, without reloading from the
        // client; a video not in taskList is ignored.
        if (taskList != null) {
            for (TaskModel task : taskList) {
                if (task.video.equals(video)) {
                    task.progress = progress;
                    if (listeners != null) {
                        for (UploadProgressClient resultClient : listeners) {
                            resultClient.progress(task);
                        }
                    }
                    break;
                }
            }
        }
    }

    private void onError(ShareVideoInfo video, Throwable e) {
        TPLogUtils.d("onError: ");
        refreshTask(video);
    }


    private void onTaskRemove(ShareVideoInfo video) {
        TPLogUtils.d("onTaskRemove: ");
        refreshTask(video);
    }


    private void onTaskCompleted(ShareVideoInfo video) {
        TPLogUtils.d("onTaskCompleted: ");
        refreshTask(video);
    }


    /**
     * Closes any progress indicator first, then moves to the next page when the intent names one,
     * and otherwise finishes.
     */
    @Override
    public void onBackPressed() {
        dismissProgress();

        if (PageContract.hasNextPage(getIntent())) {
            goNext();
        } else {
            finishPage();
        }

    }


    /**
     * The result bundle carries the inherited params and session.
     */
    @Override
    protected Bundle createResult() {
        return new SessionResult.Builder()
                .setParams(mTaopaiParams)
                .setSession(session)
                .build();
    }

    /**
     * Adds only a log line to the adapter's own handling of render exceptions.
     */
    public class UploadWeexListener extends WeexPageFragment.WXRenderListenerAdapter {

        public UploadWeexListener() {
        }


        @Override
        public void onException(WXSDKInstance instance, String errCode, String msg) {
            super.onException(instance, errCode, msg);
            Log.e(TAG, "onException: " + errCode + "s1" + msg);
        }
    }


    @Override
    public void goToNormalNext() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoManagerPageTracker.TRACKER.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoManagerPageTracker.TRACKER.onActivityResume(this, mTaopaiParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReuploadReceiver();
    }


    /**
     * Holds the activity weakly, so being registered with the client does not keep a finished
     * activity reachable; once it is collected, every callback returns without effect. Count
     * changes are ignored.
     */
    private static class TaskListenerImpl implements TaskListener {
        WeakReference<UploadManagerActivity> activityRef;

        public TaskListenerImpl(UploadManagerActivity activity) {
            activityRef = new WeakReference<UploadManagerActivity>(activity);
        }

        @Override
        public void onError(ShareVideoInfo video, Throwable e) {
            UploadManagerActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onError(video, e);
        }

        @Override
        public void onProgress(ShareVideoInfo video, int progress) {
            UploadManagerActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onProgress(video, progress);
        }

        @Override
        public void onTaskCompleted(ShareVideoInfo video) {
            UploadManagerActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onTaskCompleted(video);
        }

        @Override
        public void onTaskRemove(ShareVideoInfo video) {
            UploadManagerActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onTaskRemove(video);
        }

        @Override
        public void onTaskCountChanged(int count) {

        }
    }

    /**
     * Rejects null and clients already registered, so a client added twice is still called only
     * once per update.
     */
    @Override
    public void addVideoProgressListener(UploadProgressClient listener) {
        if ((listener == null) || (listeners.contains(listener))) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Mirrors onStart: the receiver is dropped, so reupload broadcasts are ignored while stopped.
     * The task listener stays attached until onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        uploadClient.stopAll();
        unregisterReceiver();
    }

    /**
     * Clearing localBroadcastManager lets the next registerReuploadReceiver call register again.
     */
    private void unregisterReceiver() {
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
            localBroadcastManager = null;
        }
    }


    /**
     * Detaches the task listener; the null check covers destruction before init assigned
     * uploadClient.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uploadClient != null) {
            uploadClient.removeListener(taskListener);
        }
    }
}
