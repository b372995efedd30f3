// Stand-in for the downloader SDK's listener (com.taobao.downloader), which can't be had.
package com.taobao.downloader.request;

public interface DownloadListener {
    void onDownloadProgress(int progress);

    void onDownloadError(String url, int errorCode, String errorMsg);

    void onDownloadFinish(String url, String path);

    void onDownloadStateChange(String url, boolean finished);

    void onFinish(boolean allSuccess);

    void onNetworkLimit(int netType, Param param, NetworkLimitCallback callback);

    interface NetworkLimitCallback {
        void handle(boolean allowed);
    }
}
