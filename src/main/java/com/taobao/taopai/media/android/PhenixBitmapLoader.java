/*
 * Loads images from file paths through the Phenix library and exposes the result as an RxJava
 * Single. loadBitmap defers work until subscription, then loadFile builds a Phenix request for the
 * file-scheme URI and routes its success and failure events into the emitter. The emitted handle
 * is a ReleasableBitmapDrawable: getBitmap unwraps its Bitmap, and releaseBitmap releases the
 * drawable when the caller is done.
 */
package com.taobao.taopai.media.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.phenix.cache.memory.ReleasableBitmapDrawable;
import com.taobao.phenix.intf.Phenix;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.SuccPhenixEvent;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.tixel.api.media.android.BitmapLoader;
import com.taobao.tixel.logging.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;

/**
 * A image loader based on the Phenix image loading library.
 *
 */
public class PhenixBitmapLoader implements BitmapLoader {
    private static final String TAG = "PhenixBitmapLoader";

    private static PhenixBitmapLoader instance;

    private Phenix phenix;

    /**
     * Lazily creates one shared loader under the class lock; the public constructor still allows
     * separate instances.
     */
    public static PhenixBitmapLoader getInstance() {
        synchronized (PhenixBitmapLoader.class) {
            if (null == instance) {
                instance = new PhenixBitmapLoader();
            }
            return instance;
        }
    }

    public PhenixBitmapLoader() {
        this(Phenix.a());
    }

    /**
     * Package-visible so a given Phenix object can be supplied instead of the default one.
     */
    PhenixBitmapLoader(Phenix phenix) {
        this.phenix = phenix;
    }

    @Override
    public Single<Object> loadBitmap(String fileName) {
        return Single.create(emitter -> loadFile(fileName, emitter));
    }

    @Override
    public Bitmap getBitmap(Object handle) {
        return ((BitmapDrawable) handle).getBitmap();
    }

    @Override
    public void releaseBitmap(Object handle) {
        ((ReleasableBitmapDrawable) handle).release();
    }

    /**
     * The two lambdas tie this request to its emitter, so each subscription gets its own
     * callbacks.
     */
    final void loadFile(String fileName, SingleEmitter<Object> emitter) throws Exception {
        phenix
            .a(SchemeInfo.wrapFile(fileName))
            .e(true)
            .b((SuccPhenixEvent evt) -> onPhenixSuccess(emitter, evt))
            .a((FailPhenixEvent evt) -> onPhenixFailure(emitter, evt))
            .a();
    }

    /**
     * A warning with the url is logged when the event's check fails, but the drawable is delivered
     * either way; a drawable of another type fails the cast with ClassCastException.
     */
    final static boolean onPhenixSuccess(SingleEmitter<Object> emitter, SuccPhenixEvent evt) {
        if (!evt.oB()) {
            Log.warnFormat(TAG, "bitmap is not cached memory: %s", evt.getUrl());
        }
        emitter.onSuccess((ReleasableBitmapDrawable) evt.getDrawable());
        return true;
    }

    final static boolean onPhenixFailure(SingleEmitter<Object> emitter, FailPhenixEvent evt) {
        // The error carries only the numeric result code as its message, e.g. code -1 gives an
        // IOException with message "-1".
        emitter.onError(new IOException("" + evt.getResultCode()));
        return true;
    }
}
