package com.taobao.taopai.business.project;

import java.io.Serializable;

/**
 * A tag shown over part of a video, from startTime to endTime in milliseconds.
 */
public class VideoTagInfo implements Serializable {

    public String tag;

    public String mainCateId;

    public int startTime;

    public int endTime;
}
