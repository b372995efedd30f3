package com.taobao.idlefish.uploader;

import java.util.List;

/**
 * The events of a picture upload: each picture's completion (with all completed so far), failure
 * and progress (0 to 1).
 */
public interface CallBackListener {
    void onComplete(PictureInfo picInfo, List<PictureInfo> allUploaded);

    void onFailure(String errCode, String msg);

    void onProgress(double progress);
}
