// Stand-in for the file uploader SDK (com.uploader), which can't be had; the upload server is
// not reached. b() gives the one manager; it answers each upload locally: a file that exists is
// "uploaded" to its own file url, a missing one fails; a task cancelled before it runs is dropped.
package com.uploader.export;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UploaderCreator {

    private static final LocalUploaderManager MANAGER = new LocalUploaderManager();

    public static IUploaderManager b() {
        return MANAGER;
    }

    private static final class LocalUploaderManager implements IUploaderManager {
        private final Set<IUploaderTask> pending = Collections.synchronizedSet(new HashSet<IUploaderTask>());
        private volatile Context context;

        @Override
        public boolean initialize(Context context, IUploaderDependency dependency) {
            this.context = context;
            return true;
        }

        @Override
        public boolean uploadAsync(final IUploaderTask task, final ITaskListener listener, Handler handler) {
            if (task == null || listener == null) {
                return false;
            }
            pending.add(task);
            Handler h = handler != null ? handler : new Handler(Looper.getMainLooper());
            // Answers the task locally on the handler's thread, unlike the real uploader, which
            // sends the file to its server.
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (!pending.remove(task)) {
                        listener.onCancel(task);
                        return;
                    }
                    listener.onStart(task);
                    final File file = task.getFilePath() != null ? new File(task.getFilePath()) : null;
                    if (file == null || !file.isFile()) {
                        listener.onFailure(task, new TaskError("FILE_NOT_FOUND", null, "no file: " + task.getFilePath()));
                        return;
                    }
                    listener.onProgress(task, 100);
                    listener.onSuccess(task, new ITaskResult() {
                        @Override
                        public String getFileUrl() {
                            // Gives the local file's URI, where the real uploader gives the url
                            // the file got on its server.
                            return file.toURI().toString();
                        }

                        @Override
                        public String getBizResult() {
                            return "{}";
                        }

                        @Override
                        public Map<String, String> getResult() {
                            return new HashMap<>();
                        }
                    });
                }
            });
            return true;
        }

        @Override
        public boolean cancelAsync(IUploaderTask task) {
            return pending.remove(task);
        }
    }
}
