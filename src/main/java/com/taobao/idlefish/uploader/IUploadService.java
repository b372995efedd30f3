package com.taobao.idlefish.uploader;

/**
 * Uploads the app's pictures.
 */
public interface IUploadService {

    /**
     * @param compress whether the picture may be sent smaller than its file
     */
    void uploadPicture(CallBackListener listener, String path, boolean compress);
}
