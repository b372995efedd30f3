/*
 * Carries one video through publishing as a plain serializable holder of public fields: the local
 * video and cover paths, what the publish page filled in, the video's size and length, and the ids
 * and URLs that uploads and the publish request give back. Besides one setter it has no logic, so
 * any code may read or write any field. Java serialization covers every non-transient field, so a
 * non-null audioTrack must itself be serializable for the object to serialize.
 */
package com.taobao.taopai.business.share.model;

import com.taobao.tixel.dom.v1.AudioTrack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A video on its way to publishing: the local files, what the page filled in, and what the
 * uploads and the publish request gave back.
 */
public class ShareVideoInfo implements Serializable {

    /**
     * Kept at 1 so serialized copies still read back after compatible field changes; changing it
     * makes earlier serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String session;

    public String mLocalVideoPath;
    public String mLocalVideoCoverPath;
    /**
     * Starts true, so a new object uploads its cover unless a caller turns this off.
     */
    public boolean uploadCover = true;

    public String mUploadVideoBizCode;
    public String mBizType;
    public String srcScene;
    public String bizScene;
    public String templateId;

    public String mTitle;
    public String mContent;
    public ArrayList<String> mTags;
    public String tagName;
    public String rippleType;
    public String itemIds;
    public boolean publishWeitao;
    public boolean aiRecommend;

    public String topicBizId;
    public String topicBizType;
    public String topicId;
    public String activityId;
    public Map<String, String> urlParams;
    public HashMap<String, String> extendParams;

    /** In whole seconds. */
    public int mDuration;
    public int width;
    public int height;
    /**
     * Set on its own; nothing here derives it from width and height.
     */
    public float aspectRatio;
    /** 1: a material. */
    public int videoType;
    public AudioTrack audioTrack;
    public String recordTagInfo;

    public String fileId;
    public String fileUrl;
    public String coverUrl;
    public String videoId;
    public String shareUrl;

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
