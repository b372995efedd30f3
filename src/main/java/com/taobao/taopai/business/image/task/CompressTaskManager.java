/*
 * Compresses a list of images in parallel and reports them together. compressImages shows a
 * progress dialog, numbers each image by its list position and starts one CompressTask per image
 * on the shared thread pool. Each result arrives in onPostExecute and is added to a shared list
 * under a lock. When the list reaches the input size, it is sorted and passed to the listener. The
 * dialog is then dismissed if the context is an Activity that is not finishing.
 */
package com.taobao.taopai.business.image.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.view.ProgressDialog;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.util.Collections;

import java.util.ArrayList;
import java.util.List;

public class CompressTaskManager {

    private Object lock = new Object();
    private Context mContext;

    private ProgressDialog mProgressDialog;

    public CompressTaskManager(Context context) {
        mContext = context;
        mProgressDialog = new ProgressDialog(mContext);
    }

    private void dismissProgressDialog() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void compressImages(List<MediaImage> list, OnCompressListener listener) {
        // An empty list returns without showing the dialog or calling the listener.
        if (Collections.isEmpty(list)) {
            return;
        }
        final List<Image> results = new ArrayList<>();
        mProgressDialog.show();
        int count = list.size();
        for (int i = 0; i < list.size(); i++) {
            MediaImage image = list.get(i);
            image.setSequence(i);
            new CompressTask(mContext) {
                protected void onImageCompressed(final Image result) {
                    super.onPostExecute(result);
                    synchronized (lock) {
                        results.add(result);
                        // count is the input size captured before the loop, so completion fires on
                        // the last result to arrive, whatever order the tasks finish in.
                        if (results.size() == count) {
                            java.util.Collections.sort(results);
                            listener.onComplete(results);
                            if (mContext instanceof Activity) {
                                if (!((Activity) mContext).isFinishing()) {
                                    dismissProgressDialog();
                                }
                            }
                        }
                    }
                }

                @Override
                protected void onPostExecute(Image result) {
                    onImageCompressed(result);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, image);
        }
    }

    public interface OnCompressListener {
        void onComplete(List<Image> images);
    }

}
