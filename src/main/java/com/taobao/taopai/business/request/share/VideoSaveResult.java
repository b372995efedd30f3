package com.taobao.taopai.business.request.share;

/**
 * What saving a video gives back.
 */
public class VideoSaveResult {

    public String videoId;
}
