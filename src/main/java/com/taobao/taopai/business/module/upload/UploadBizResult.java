package com.taobao.taopai.business.module.upload;

/**
 * The business part of an upload's answer.
 */
public class UploadBizResult {

    public String mediaCloudFileId;
}
