package com.taobao.taopai.tracking;

/**
 * The stages of publishing one video: its upload, its cover's upload and the publish request.
 */
public interface PublishTracker {

    void uploadVideoBegin(String path);

    void uploadVideoFailed(Throwable error);

    void uploadVideoSuccess(String path, String url, String fileId);

    void uploadImageBegin(String path);

    void uploadImageFailed(Throwable error);

    void uploadImageSuccess(String path, String url);

    void publishBegin();

    void publishFailed(Throwable error);

    void publishSuccess(String videoId);
}
