package com.taobao.taopai.business.qianniu.bind;

import com.taobao.taopai.business.share.model.ShareVideoInfo;

/**
 * Hears how uploading a video and binding it to a shop's goods ended.
 */
public interface QNBindVideoListener {

    void onCompleted(ShareVideoInfo video, String response);

    void onError(ShareVideoInfo video, String errorCode, Throwable e);
}
