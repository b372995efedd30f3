/*
 * Keeps the process-wide list of video upload tasks, starts their uploads and tells registered
 * TaskListener objects about progress, errors, removals and count changes. Each task that has a
 * video is serialized to its own file under the cache directory, named by hashing its local video
 * path with Encrypt.md5. The constructor reads those files back as retry candidates. A new task is
 * persisted and put at the head of the list, then either published through UploadObservables with
 * a TaskSubscriber or handed to a QNUploadManager with a QianniuTaskImpl. Success removes the task
 * and its file, while failure only marks the task failed so retryTask can restart it.
 * createInstance must run before getInstance returns anything but null.
 */
package com.taobao.taopai.business.module.upload;

import android.support.annotation.NonNull;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.taobao.taopai.business.bean.upload.TaskModel;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.qianniu.bind.QNBindVideoListener;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.util.Encrypt;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.tracking.PublishTracker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class TaskManager {

    private static final String TAG = "TaoPai_TaskManager";

    /**
     * Values stored in TaskModel.status: restored tasks get STATUS_RETRY, started ones
     * STATUS_UPLOADING and failed ones STATUS_FAILD.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FAILD = 3;
    public static final int STATUS_RETRY = 4;

    /**
     * Newest first: createTask inserts at index 0, while cache loading appends. Each single call
     * is synchronized on the list itself, and getTasks hands out this same live list.
     */
    private final List<TaskModel> tasks = Collections.synchronizedList(new ArrayList<TaskModel>());
    /**
     * Source of task ids. It starts at 0 in each process and is not persisted; loading from the
     * cache raises it to the highest restored id, so new tasks get ids above those.
     */
    private final AtomicInteger counter = new AtomicInteger();
    private File cacheDir;
    /**
     * Set once by createInstance and read without locking by getInstance.
     */
    private static TaskManager instance;
    /**
     * Every notify method walks this list by index and skips null entries.
     */
    private final List<TaskListener> listeners = Collections.synchronizedList(new ArrayList<TaskListener>());

    /**
     * The cache directory is created before loading so listFiles has a directory to read; if it
     * still does not exist, listFiles returns null and the manager starts empty.
     */
    private TaskManager(File cacheDir) {
        this.cacheDir = cacheDir;
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
        loadTasksFromCache();
    }

    /**
     * Only the first call creates the manager; later calls with another directory are ignored
     * because instance is already set.
     */
    public static void createInstance(File cacheDir) {
        synchronized (TaskManager.class) {
            if (instance == null) {
                instance = new TaskManager(cacheDir);
            }
        }
    }

    static TaskManager getInstance() {
        return instance;
    }

    /**
     * Returns null for a null video, or when the list already holds a task equal to the new one by
     * TaskModel.equals. In that case nothing is written or added, though counter has already
     * advanced. The file is written before the list insert.
     */
    private TaskModel createTask(ShareVideoInfo video, GoodsListItemModel model, boolean fromQianniu, List<VideoTagInfo> tagInfos) {

        if (video == null) {
            return null;
        }

        TaskModel task = TaskModel.create(counter.incrementAndGet(), video, model, fromQianniu, tagInfos);

        if (tasks.contains(task)) {
            return null;
        }
        persistTask(task);
        tasks.add(0, task);
        return task;
    }

    /**
     * Every restored task is marked STATUS_RETRY whatever status it was saved with, and counter is
     * raised to the largest id seen. For example, files holding ids 3 and 7 leave counter at 7, so
     * the next createTask hands out 8.
     */
    public void loadTasksFromCache() {
        synchronized (this) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    TaskModel task = loadTask(file);
                    if (task != null) {
                        task.status = STATUS_RETRY;
                        if (task.id > counter.get()) {
                            counter.set(task.id);
                        }
                        tasks.add(task);
                    }
                }
            }
        }
    }

    /**
     * Returns null both for unreadable files and for objects of another type, but only the second
     * case deletes the file. Files that throw IOException or ClassNotFoundException stay on disk
     * and are read again on the next load. Closing the ObjectInputStream also closes the wrapped
     * FileInputStream, so fis is closed directly only when ois was never built.
     */
    private static TaskModel loadTask(File file) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            Object object = ois.readObject();
            if (object instanceof TaskModel) {
                return (TaskModel) object;
            } else {
                file.delete();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Rewrites every task file on the io scheduler and returns at once. The list is copied first,
     * so the background loop works on a snapshot that later changes to tasks do not affect. Errors
     * are only logged.
     */
    public void syncTasksToCache() {
        synchronized (this) {
            Observable.fromIterable(new ArrayList<TaskModel>(tasks))
                    .subscribeOn(Schedulers.io()).
                    subscribe(new Observer<TaskModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(TaskModel taskModel) {
                            persistModel(taskModel);
                        }

                        public void persistModel(TaskModel taskModel) {
                            persistTask(taskModel);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, " syncTasksToCache onError() called with: e = [" + e + "]");
                        }

                        @Override
                        public void onComplete() {
                            Log.d(TAG, "syncTasksToCache onCompleted: ");
                        }
                    });
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }


    public void addListener(TaskListener listener) {
        if ((listener == null) || (listeners.contains(listener))) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Called after the task has left the list, so the count passed to onTaskCountChanged already
     * excludes it. A null video skips both callbacks.
     */
    private void notifyTaskRemoved(ShareVideoInfo video) {
        if (video == null) {
            return;
        }
        final int len = listeners.size();
        for (int i = 0; i < len; i++) {
            TaskListener listener = listeners.get(i);
            if (listener != null) {
                listener.onTaskRemove(video);
            }
        }
        dispatchOnTaskCountChanged(tasks.size());
    }


    /**
     * Null videos are dropped, and listener calls run while this manager's monitor is held.
     */
    public void updateProgress(ShareVideoInfo video, int progress) {
        synchronized (this) {
            if (video != null) {
                notifyProgress(video, progress);
            }
        }
    }

    private void notifyProgress(@NonNull ShareVideoInfo video, int progress) {
        final int len = listeners.size();
        for (int i = 0; i < len; i++) {
            TaskListener listener = listeners.get(i);
            if (listener != null) {
                listener.onProgress(video, progress);
            }
        }
    }

    private void notifyError(ShareVideoInfo video, Throwable e) {
        dispatchError(video, e);
    }

    /**
     * A null task or video skips both onTaskCompleted and the count change.
     */
    private void notifyTaskCompleted(TaskModel task) {
        if (task == null || task.video == null) {
            return;
        }
        final int len = listeners.size();
        for (int i = 0; i < len; i++) {
            TaskListener listener = listeners.get(i);
            if (listener != null) {
                listener.onTaskCompleted(task.video);
            }
        }

        dispatchOnTaskCountChanged(tasks.size());
    }

    /**
     * Uses publishWithTracker, unlike enqueueUpload, which goes through publishMaterial. A
     * duplicate or null video returns silently. Otherwise the count change fires after
     * subscribing, with the new task already in the list.
     */
    public void submitUpload(ShareVideoInfo data, GoodsListItemModel goodsModel, PublishTracker tracker) {
        TaskModel task = createTask(data, goodsModel, false, null);
        if (task == null) {
            return;
        }
        task.status = STATUS_UPLOADING;
        UploadObservables.publishWithTracker(this, task.video, tracker).subscribe(new TaskSubscriber(task));
        dispatchOnTaskCountChanged(tasks.size());
    }

    /**
     * The tag list is read back from task.tagInfos, the same field retryTask later resends.
     */
    public void submitQianniuUpload(ShareVideoInfo video, GoodsListItemModel model, List<VideoTagInfo> tagInfos) {
        TaskModel task = createTask(video, model, true, tagInfos);
        if (task == null) {
            return;
        }
        uploadViaQianniu(task, video, model, task.tagInfos);
        dispatchOnTaskCountChanged(tasks.size());
    }


    /**
     * Skips tasks without a video because the file name comes from the video's local path; saving
     * a task whose path matches an earlier one overwrites that file.
     */
    public void persistTask(TaskModel task) {
        if (null == task || null == task.video) {
            return;
        }
        File file = new File(cacheDir, getTaskFileName(task));
        saveTask(file, task);


    }

    private static String getTaskFileName(TaskModel task) {
        if (task == null || task.video == null) {
            return "";
        }
        return Encrypt.md5(task.video.mLocalVideoPath);
    }

    /**
     * Failures are logged and swallowed, so callers cannot tell whether the file was written.
     */
    private static void saveTask(File file, TaskModel task) {

        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(task);
        } catch (IOException ex) {
            Log.e(TAG, "failed to save file", ex);
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    Log.e(TAG, "failed to close file", ex);
                }
            }
        }
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * A fresh QNUploadManager is built for each upload and each retry; the outcome comes back
     * through QianniuTaskImpl.
     */
    private void uploadViaQianniu(TaskModel task, ShareVideoInfo video, GoodsListItemModel model, List<VideoTagInfo> tagInfos) {
        new QNUploadManager(this).startUpload(model, video, tagInfos, new QianniuTaskImpl(task));
    }

    private class QianniuTaskImpl implements QNBindVideoListener {
        TaskModel task;

        public QianniuTaskImpl(TaskModel task) {
            this.task = task;
        }

        /**
         * Works like TaskSubscriber.handleSuccess: it forces progress to 100 and removes the task
         * with its file, then records the success with TPUTUtil.
         */
        @Override
        public void onCompleted(ShareVideoInfo video, String response) {
            Log.e(TAG, "QianniuTaskImpl onCompleted: ");
            notifyProgress(video, 100);
            removeTask(task);
            TPUTUtil.trackUploadSucceed(video.videoId, response, video.srcScene, video.templateId, video.itemIds, video.bizScene);
        }

        /**
         * Keeps the task and its file, so it stays listed as failed and can be retried; errorCode
         * is not used.
         */
        @Override
        public void onError(ShareVideoInfo video, String errorCode, Throwable e) {
            Log.e(TAG, "QianniuTaskImpl onError: ");
            task.status = STATUS_FAILD;
            notifyError(task.video, e);
        }
    }


    /**
     * Same as submitUpload except that the upload goes through startUpload and publishMaterial.
     */
    public void enqueueUpload(ShareVideoInfo data, GoodsListItemModel goodsModel, PublishTracker tracker) {
        TaskModel task = createTask(data, goodsModel, false, null);
        if (task == null) {
            return;
        }
        startUpload(task, tracker);
        dispatchOnTaskCountChanged(tasks.size());
    }

    public List<TaskModel> getTasks() {
        return tasks;
    }


    /**
     * Restarts a task on the path it was created with; the plain path runs without a tracker. No
     * count change is sent because the list size does not change.
     */
    public void retryTask(TaskModel task) {

        if (null == task || null == task.video) {
            return;
        }

        if (task.fromQianniu) {
            uploadViaQianniu(task, task.video, task.model, task.tagInfos);
        } else {
            startUpload(task, null);
        }
    }


    /**
     * The status is set before subscribing, so a listener that reads it during the upload sees the
     * task as running.
     */
    private void startUpload(@NonNull TaskModel task, PublishTracker tracker) {
        task.status = STATUS_UPLOADING;
        UploadObservables.publishMaterial(this, task.video, tracker).subscribe(new TaskSubscriber(task));
    }


    /**
     * The task leaves the list and its file is deleted before onTaskCompleted and the count change
     * fire, so listeners already see the reduced size.
     */
    public void removeTask(TaskModel task) {
        tasks.remove(task);
        deleteTaskFile(task);
        notifyTaskCompleted(task);
    }

    private void deleteTaskFile(TaskModel task) {
        File file = new File(cacheDir, getTaskFileName(task));
        file.delete();
    }

    /**
     * Linear search by id under this manager's monitor; an unknown id does nothing. Unlike
     * removeTask, it fires onTaskRemove rather than onTaskCompleted and deletes the file after
     * notifying.
     */
    public void removeTaskById(int taskId) {
        synchronized (this) {
            TaskModel task = null;
            Iterator<TaskModel> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                TaskModel t = iterator.next();
                if (t.id == taskId) {
                    task = t;
                    break;
                }
            }
            if (task != null) {
                tasks.remove(task);
                notifyTaskRemoved(task.video);
                deleteTaskFile(task);
            }
        }
    }

    public int getTaskCount() {
        synchronized (this) {
            return tasks.size();
        }
    }

    /**
     * One instance per subscription, bound to a single task, for both UploadObservables paths.
     */
    private class TaskSubscriber implements SingleObserver<ShareVideoInfo> {

        TaskModel task;

        public TaskSubscriber(@NonNull TaskModel task) {
            this.task = task;
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onSuccess(ShareVideoInfo videoInfo) {
            handleSuccess(videoInfo);
        }

        protected void handleSuccess(ShareVideoInfo o) {
            Log.d(TAG, "onNext: ");
            notifyProgress(o, 100);
            Log.e(TAG, "****onCompleted: ");
            removeTask(task);
        }

        /**
         * Leaves the task and its file in place with STATUS_FAILD. A TaskThrowable only adds an
         * extra log line before listeners get onError.
         */
        @Override
        public void onError(Throwable e) {
            Log.e(TAG, "onError: ", e);
            task.status = STATUS_FAILD;
            if (e instanceof TaskThrowable) {
                Log.e(TAG, "本地文件不存在！上传失败");
            }
            notifyError(task.video, e);
        }

    }

    private void dispatchError(ShareVideoInfo video, Throwable e) {
        if (video != null) {
            final int len = listeners.size();
            for (int i = 0; i < len; i++) {
                TaskListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onError(video, e);
                }
            }
        }
    }


    /**
     * Sends the size callers read right after changing the list.
     */
    private void dispatchOnTaskCountChanged(int count) {
        Log.d(TAG, "dispatchOnTaskCountChanged() called with: count = [" + count + "]");
        final int len = listeners.size();
        for (int i = 0; i < len; i++) {
            TaskListener listener = listeners.get(i);
            if (listener != null) {
                listener.onTaskCountChanged(count);
            }
        }
    }
}
