/*
 * Decodes video frames into bitmaps for thumbnail requests, away from the main thread. A request
 * that already names a path is decoded directly; one without a path waits for the path Single
 * given through setPathSource, writes that path into the request and then decodes. Either way the
 * work runs on the AsyncTask thread pool and the bitmap is delivered on the Android main thread.
 */
package com.taobao.taopai.business.media;

import android.graphics.Bitmap;

import com.taobao.tixel.android.media.MediaMetadataSupport;
import com.taobao.tixel.api.android.ThumbnailRequest;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.reactivex.AsyncTaskSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class VideoThumbnailer implements Thumbnailer {
    private Single<String> pathSource;

    private static Bitmap decodeThumbnail(ThumbnailRequest request) throws Exception {
        // The request timestamp is in microseconds and is converted to milliseconds for frame
        // extraction, e.g. 1,500,000 us becomes 1500 ms.
        return MediaMetadataSupport.extractFrame(request.path, TimeUnit.MICROSECONDS.toMillis(request.timestampUs), request.flags, request.rotation);
    }

    final static SingleSource resolvePath(ThumbnailRequest request, String path) throws Exception {
        // The resolved path is written into the request itself, so the caller's request object
        // changes.
        request.path = path;
        return Single.fromCallable(() -> {
                return decodeThumbnailDeferred(request);
            });
    }

    /**
     * This helper and decodeThumbnailDeferred both only delegate to decodeThumbnail; they differ
     * only in which branch of requestThumbnail calls them.
     */
    final static Bitmap decodeThumbnailAsync(ThumbnailRequest request) throws Exception {
        return decodeThumbnail(request);
    }

    final static Bitmap decodeThumbnailDeferred(ThumbnailRequest request) throws Exception {
        return decodeThumbnail(request);
    }

    public void setPathSource(Single<String> pathSource) {
        this.pathSource = pathSource;
    }

    @Override
    public Single<Bitmap> requestThumbnail(ThumbnailRequest request) {
        Single single;
        // pathSource has to be set before a request without a path arrives; cache() lets later
        // subscribers of this chain reuse the first path it resolves.
        if (null == request.path) {
            single = pathSource
                .cache()
                .flatMap(path->resolvePath(request, path));
        } else {
            single = Single.fromCallable(() -> {
                    return decodeThumbnailAsync(request);
                });

        }
        // subscribeOn moves both the path wait and the decode to the thread pool; observeOn
        // delivers the bitmap or error on the main thread.
        return single.subscribeOn(AsyncTaskSchedulers.THREAD_POOL).observeOn(AndroidSchedulers.mainThread());
    }
}
