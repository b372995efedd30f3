/*
 * Reports a download's outcome by URL: the local path or an error message.
 */
package com.taobao.taopai.business.image.adaptive.download;

public interface DownloadListener {
    void onDownloadFinish(String url, String path);

    void onDownloadError(String url, String errorMsg);
}
