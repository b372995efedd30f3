/*
 * Adds one file to the system media store in a fixed order. The constructor builds a
 * MediaScannerConnection, startScan connects it, and the connected callback scans filePath. The
 * completion callback then disconnects and notifies the listener. The listener is held weakly, so
 * once it has been collected, completion still disconnects but calls no one.
 */
package com.taobao.taopai.business.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.taobao.taopai.logging.Log;

import java.lang.ref.WeakReference;

/**
 * 扫描指定文件，加入到媒体库
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{

    public final String TAG = "TaoPai";

    private MediaScannerConnection scanConnection;
    private String filePath;
    private WeakReference<ScanListener> listener;
    private WeakReference<Context> mContext;

    public interface ScanListener{
        void onScanFinish();
    }

    public SingleMediaScanner(Context mContext, String filePath, ScanListener listener) {
        this.listener = new WeakReference<>(listener);
        this.mContext = new WeakReference<Context>(mContext);
        this.filePath = filePath;
        // mContext is dereferenced here, so a null context throws during construction. Binding to
        // the application context keeps the connection from holding the caller's context.
        scanConnection = new MediaScannerConnection(this.mContext.get().getApplicationContext(), SingleMediaScanner.this);

    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type leaves the type for the scanner to work out.
        scanConnection.scanFile(filePath , null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanConnection.disconnect();
        Log.d(TAG, "Media scan completed");
        if(listener != null && listener.get() != null) {
            listener.get().onScanFinish();
        }
    }

    public void startScan() {
        if(scanConnection != null) {
            scanConnection.connect();
        }
    }

}
