/*
 * A thin front over the shared TaskManager singleton for the upload module. The constructor first
 * has TaskManager create its instance under the app cache directory, then keeps that instance, and
 * each method forwards to it. The upload variants hand the manager to UploadObservables and move
 * results onto the Android main thread. toUploadBeans turns stored task models into display beans
 * for a task list.
 */
package com.taobao.taopai.business.module.upload;

import android.content.Context;

import com.taobao.taopai.business.bean.upload.TaskModel;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.request.upload.UploadTaskModel.UploadTaskBean;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.PublishTracker;
import com.taobao.taopai.utils.TPFileUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class UploadManagerClient {

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILD = 3;
    public static final int STATUS_RETRY = 4;

    private static final String TAG = "UploadManager";

    private final TaskManager taskManager;

    public UploadManagerClient(Context context) {
        // initialize runs before getInstance so that the singleton exists when the field is read.
        initialize(context);
        taskManager = TaskManager.getInstance();
    }

    public static void initialize(Context context) {
        TaskManager.createInstance(TPFileUtils.getCacheDir(context));
    }

    public void stopAll() {

        taskManager.syncTasksToCache();
    }

    public Single<ShareVideoInfo> upload(ShareVideoInfo shareVideoInfo) {
        // observeOn only changes where the result and the error are delivered. The upload work
        // itself runs wherever UploadObservables schedules it.
        return UploadObservables.publish(taskManager,shareVideoInfo).observeOn(AndroidSchedulers.mainThread());
    }


    public Single<ShareVideoInfo> uploadTracked(ShareVideoInfo shareVideoInfo, PublishTracker publishTracker) {
        return UploadObservables.publishMaterial(taskManager,shareVideoInfo,publishTracker).observeOn(AndroidSchedulers.mainThread());
    }


    public void addListener(TaskListener listener) {
        taskManager.addListener(listener);
    }

    public void addTask(ShareVideoInfo shareVideoInfo, GoodsListItemModel currentGoodsListItemModel, ArrayList<VideoTagInfo> videoTagInfoList) {
        taskManager.submitQianniuUpload(shareVideoInfo,currentGoodsListItemModel,videoTagInfoList);
    }

    public void submitTask(ShareVideoInfo shareVideoInfo, PublishTracker publishTracker) {

        // Passes null for the goods item, unlike addTaskTracked, which forwards the caller's item.
        taskManager.submitUpload(shareVideoInfo,null,publishTracker);
    }

    public Single<ShareVideoInfo> uploadAsync(ShareVideoInfo shareVideoInfo,PublishTracker publishTracker) {

        return UploadObservables.publishWithTracker(taskManager,shareVideoInfo,publishTracker).observeOn(AndroidSchedulers.mainThread());
    }

    public void removeListener(TaskListener taskListener){
        taskManager.removeListener(taskListener);
    }

    public List<TaskModel> getTasks() {
        return taskManager.getTasks();
    }

    public void deleteTask(TaskModel task) {
        taskManager.retryTask(task);
    }

    public void addTaskTracked(ShareVideoInfo shareVideoInfo, GoodsListItemModel currentGoodsListItemModel, PublishTracker publishTracker) {

        taskManager.enqueueUpload(shareVideoInfo,currentGoodsListItemModel,publishTracker);
    }

    public void setMaxConcurrent(int max){
        taskManager.removeTaskById(max);
    }

    public int getMaxConcurrent(){
        return taskManager.getTaskCount();
    }

    /**
     * Builds one bean per task, in list order. The local video path doubles as the task key, so
     * two tasks on the same file share a key.
     */
    public List<UploadTaskBean> toUploadBeans(List<TaskModel> tasks) {
        List<UploadTaskBean> uploadTaskBeans = new ArrayList<>();

        for (int i = 0; i < tasks.size(); i++) {
            TaskModel taskModel = tasks.get(i);
            UploadTaskBean uploadTaskBean = new UploadTaskBean();
            uploadTaskBean.localVideoPath = taskModel.video.mLocalVideoPath;
            uploadTaskBean.taskKey = taskModel.video.mLocalVideoPath;
            uploadTaskBean.coverImg = "file://" + taskModel.video.mLocalVideoCoverPath;
            // mDuration is split with /60 and %60: 125 gives "02" and "05", so duration becomes
            // "00:02:05". The hour field is fixed at 00, so 6000 gives a three-digit "100" minute
            // field.
            String minute = String.format("%02d",taskModel.video.mDuration/60);
            String second =  String.format("%02d",taskModel.video.mDuration%60);
            uploadTaskBean.duration = "00:"+minute+":"+second;
            // Display width is fixed at 504. Height is scaled to keep the video's aspect ratio,
            // using integer division: a 1080x1920 video gives 1920*504/1080 = 896.
            uploadTaskBean.width = ""+ 504;
            uploadTaskBean.title = taskModel.video.mTitle;

            // Both status texts are set to the same fixed string for every task.
            uploadTaskBean.pushStatusDesc = "审核中";
            uploadTaskBean.statusDesc = "审核中";

            // Zero or negative dimensions would divide by zero or give a meaningless size, so the
            // bean falls back to a 504x504 square.
            if (taskModel.video.width > 0 && taskModel.video.height > 0) {
                uploadTaskBean.height = "" + taskModel.video.height * 504 / taskModel.video.width;
            } else {
                Log.e(TAG,"video size not set, assuming 1:1");
                uploadTaskBean.height = uploadTaskBean.width;
            }

            // Only videoType 1 is mapped. Any other type leaves videoType at the bean's default.
            switch (taskModel.video.videoType){
                case 1:
                    uploadTaskBean.videoType = "material";
                    break;
            }

            uploadTaskBeans.add(uploadTaskBean);
        }

        return uploadTaskBeans;
    }
}
