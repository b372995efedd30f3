/*
 * Callbacks that SampleDownload makes from its own download thread.
 */
package com.taobao.idlefish.xframework.util;

/**
 * Events of one SampleDownload.
 */
public interface DownLoadListener {

    /**
     * all is the server's content length, or -1 when it is unknown.
     */
    void onStart(String url, String localPath, int all);

    void onFinish(String url, String localPath);

    void onProgress(String url, int numpic, int progress);

    void onFail(String url, String localPath);
}
