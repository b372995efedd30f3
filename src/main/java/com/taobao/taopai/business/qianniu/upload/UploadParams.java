package com.taobao.taopai.business.qianniu.upload;

/**
 * A shop video upload: the file, its biz code and the goods it is bound to.
 */
public class UploadParams {

    public String mLocalVideoPath;
    public String mUploadVideoBizCode;
    public String mBizType;
    public String mItemId;
    public String mCoverUrl;
    public String mTitle;
}
