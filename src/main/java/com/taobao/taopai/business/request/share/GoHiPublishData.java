package com.taobao.taopai.business.request.share;

/**
 * What publishing a video gives back.
 */
public class GoHiPublishData {

    public String videoId;

    public String shareUrl;
}
