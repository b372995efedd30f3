/*
 * Weex component showing upload progress for one task, picked by its taskKey. Setting taskKey
 * registers the component with the hosting UploadProgressHost, which pushes TaskModel updates to
 * progress(). Only updates whose video local path equals taskKey are applied. They refresh the bar
 * and percent text and switch between the uploading and retry views. Outcomes go to the script
 * callback registered under alias "b": status "0" with the videoId for task status 3, and "1" when
 * progress reaches 100.
 */
package com.taobao.taopai.business.weex;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.upload.TaskModel;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;

public class TaopaiWeexUploadProgressView extends WXComponent<View> implements UploadProgressClient {
    private View uploadingView;
    private View retryLayout;
    private View retryView;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView statusText;
    private String taskKey;
    /**
     * The Weex instance context cast in the constructor, so the host activity must implement
     * UploadProgressHost.
     */
    private final UploadProgressHost host;
    private JSCallback callback;
    private View root;

    public TaopaiWeexUploadProgressView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        host = (UploadProgressHost) instance.getContext();
    }

    /**
     * Statuses 3 and 4 show the retry views; every other status shows the uploading views.
     */
    private void updateStateViews(int taskStatus) {
        switch (taskStatus) {
            // statuses 3 and 4 offer a retry
            case 3:
            case 4:
                retryLayout.setVisibility(View.VISIBLE);
                uploadingView.setVisibility(View.GONE);
                break;
            default:
                retryLayout.setVisibility(View.GONE);
                uploadingView.setVisibility(View.VISIBLE);
                break;
        }
    }

    // exposed to JS under the name "b"
    @JSMethod(uiThread = false, alias = "b")
    public void setCallback(JSCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the host view and starts it in the uploading state; passing 1 has the same effect as
     * any status other than 3 or 4.
     */
    protected View initComponentHostView(@NonNull final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.taopai_weex_upload_progress, null);
        root = view;
        uploadingView = view.findViewById(R.id.ll_uploading_root);
        retryLayout = view.findViewById(R.id.ll_retry);
        retryView = view.findViewById(R.id.tv_retry);
        progressBar = view.findViewById(R.id.pb);
        percentText = view.findViewById(R.id.tv_percent);
        statusText = view.findViewById(R.id.tv_status);
        updateStateViews(1);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local broadcast carries the taskKey so its receiver knows which task to
                // restart. The views switch back to uploading right away, without waiting for the
                // next progress update.
                Intent intent = new Intent("com.taobao.android.taopai.broadcast.reupload");
                intent.putExtra("taskKey", taskKey);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                retryLayout.setVisibility(View.GONE);
                uploadingView.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }

    @WXComponentProp(name = "taskKey")
    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
        // Updates only start flowing once a taskKey is set; until then the component is not
        // registered.
        host.addVideoProgressListener(this);
    }

    /**
     * Expects taskModel and its video to be non-null; progress() checks both before calling.
     */
    public void updateProgress(TaskModel taskModel) {
        percentText.setText(taskModel.progress + "%");
        progressBar.setProgress(taskModel.progress);
        updateStateViews(taskModel.status);
        // Status 3 leaves the retry views showing and reports "0" with the videoId, if a callback
        // is set.
        if (taskModel.status == 3) {
            if (callback != null) {
                HashMap data = new HashMap();
                data.put("status", "0");
                data.put("videoId", taskModel.video.videoId);
                callback.invoke(data);
            }
        } else if (taskModel.status == 4) {
            // nothing besides the retry views for this status
        } else {
            // For any status other than 3 or 4 the status text turns gray. Progress below 100
            // shows the uploading text. Progress of 100 or more hides the whole component and
            // reports "1". For example, status 1 with progress 45 shows "45%", a bar at 45 and the
            // uploading text.
            statusText.setTextColor(statusText.getResources().getColor(R.color.taopai_gray_9));
            if (taskModel.progress == 0) {
                statusText.setText(R.string.tp_uploading);
            } else if (taskModel.progress < 100) {
                statusText.setText(R.string.tp_uploading);
            } else {
                root.setVisibility(View.GONE);
                if (callback != null) {
                    HashMap data = new HashMap();
                    data.put("status", "1");
                    data.put("videoId", taskModel.video.videoId);
                    callback.invoke(data);
                }
            }
        }
    }

    @Override
    public void progress(TaskModel taskModel) {
        // Filters updates by local video path. TextUtils.equals makes a null taskKey match a null
        // path.
        if (taskModel != null && taskModel.video != null && TextUtils.equals(taskKey, taskModel
                .video.mLocalVideoPath)) {
            updateProgress(taskModel);
        }
    }
}
