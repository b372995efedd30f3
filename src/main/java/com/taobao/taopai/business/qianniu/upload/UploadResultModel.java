package com.taobao.taopai.business.qianniu.upload;

/**
 * An uploaded shop video.
 */
public class UploadResultModel {

    public String mFileId;
    public String mVideoUrl;
    public String mItemId;
    public String mCoverUrl;
    public String mTitle;

    public UploadResultModel(String fileId, String videoUrl) {
        this.mFileId = fileId;
        this.mVideoUrl = videoUrl;
    }
}
