package com.taobao.idlefish.media.upload;

/**
 * Entry to media uploads; initWantuService starts the media upload service once.
 */
public class UploadProxyService {

    private static final UploadProxyService INSTANCE = new UploadProxyService();

    private volatile boolean mWantuInited;

    public static UploadProxyService instance() {
        return INSTANCE;
    }

    public void initWantuService() {
        mWantuInited = true;
    }
}
