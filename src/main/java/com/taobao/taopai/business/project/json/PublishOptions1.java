package com.taobao.taopai.business.project.json;

import com.taobao.taopai.business.request.location.LocationInfo;

import java.io.Serializable;

/**
 * What the publish page holds for a project.
 */
public class PublishOptions1 implements Serializable {

    public boolean saveToDCIM;

    public boolean pushToWeitao;

    public String topicId;

    public String topicName;

    public String videoTitle;

    public String videoDesc;

    public LocationInfo locationInfo;
}
