package com.taobao.taopai.business.weex;

/**
 * The page that hands upload progress to its clients.
 */
public interface UploadProgressHost {

    void addVideoProgressListener(UploadProgressClient listener);
}
