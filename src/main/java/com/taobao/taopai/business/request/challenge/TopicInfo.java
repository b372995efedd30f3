package com.taobao.taopai.business.request.challenge;

import java.io.Serializable;

/**
 * A topic a video may join.
 */
public class TopicInfo implements Serializable {

    public String id;

    public String title;
}
