package com.taobao.taopai.business.qianniu.request;

/**
 * Adds an uploaded video to the shop's video space.
 */
public class AddVideoParams {

    public String fileId;
    public String title;
    public String description;
    public long groupId;
}
