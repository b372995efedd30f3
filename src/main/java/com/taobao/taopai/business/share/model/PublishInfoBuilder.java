/*
 * Collects the fields of a ShareVideoInfo for publishing a video through chained calls that each
 * write straight into one instance created by the constructor. Callers typically apply launch
 * parameters, the editing session and the publish form, then call build. Call order matters
 * because several steps write the same field: itemIds is set by applyParams and again by
 * applyPublishModel, and the session id from the constructor is replaced by applySession. The last
 * write wins.
 */
package com.taobao.taopai.business.share.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.lifeservice.addrsearch.DeliverAddressProvider.ArriveAddressInfo;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.share.PublishModel;
import com.taobao.taopai.business.util.MediaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * build hands out the same object these setters write to, so any setter called after build also
 * changes the returned info.
 */
public class PublishInfoBuilder {

  private final ShareVideoInfo shareVideoInfo;

  public PublishInfoBuilder() {
    this.shareVideoInfo = new ShareVideoInfo();
    this.shareVideoInfo.mTags = new ArrayList<>();
    // Starts with a random UUID so the info carries a session id even when applySession is never
    // called; applySession replaces it.
    this.shareVideoInfo.session = UUID.randomUUID().toString();
  }

  public PublishInfoBuilder applyParams(TaopaiParams taopaiParams) {

    shareVideoInfo.srcScene = taopaiParams.srcScene;
    shareVideoInfo.bizScene = taopaiParams.bizScene;
    shareVideoInfo.templateId = taopaiParams.templateId;

    shareVideoInfo.mUploadVideoBizCode = taopaiParams.bizCode;
    shareVideoInfo.mBizType = taopaiParams.bizType;

    shareVideoInfo.mLocalVideoPath = taopaiParams.videoPath;
    shareVideoInfo.mLocalVideoCoverPath = taopaiParams.coverImagePath;

    // The length is divided by 1000 and truncated toward zero, so a value of 12999 gives mDuration
    // 12.
    long duration = MediaUtil.getVideoDuration(taopaiParams.videoPath);
    shareVideoInfo.mDuration = (int) (1.0 * duration / 1000);

    shareVideoInfo.topicBizId = taopaiParams.topicBizId;
    shareVideoInfo.topicBizType = taopaiParams.topicBizType;
    shareVideoInfo.topicId = taopaiParams.topicId;

    shareVideoInfo.activityId = taopaiParams.activityId;

    shareVideoInfo.urlParams = taopaiParams.getParameters();

    if (taopaiParams != null && taopaiParams.topicGoodsID != null) {
      // Goods ids are joined with commas, so {"11","22"} becomes "11,22"; applyPublishModel may
      // later replace this value.
      shareVideoInfo.itemIds = TextUtils.join(",", taopaiParams.topicGoodsID);
    }
    return this;
  }

  @Deprecated
  public PublishInfoBuilder setTitleFromParams(TaopaiParams taopaiParams, CharSequence content) {
    // A QnA topic takes its title from the topic, ignoring content; otherwise content must not be
    // null, since toString is called on it.
    if (taopaiParams.isQnaTopic()) {
      shareVideoInfo.mTitle = taopaiParams.topicTitle;
    } else {
      shareVideoInfo.mTitle = content.toString();
    }
    return this;
  }

  public PublishInfoBuilder applySession(SessionClient session) {
    shareVideoInfo.audioTrack = ProjectCompat.getAudioTrack(session.getProject());
    // Replaces the random session id set by the constructor with the session's own id.
    shareVideoInfo.session = session.getId();
    Project project = session.getProject();
    shareVideoInfo.width = project.getWidth();
    shareVideoInfo.height = project.getHeight();
    shareVideoInfo.setAspectRatio(ProjectCompat.getAspectRatio(project));
    shareVideoInfo.recordTagInfo = ProjectCompat.getRecordTagInfo(project);
    return this;
  }

  public PublishInfoBuilder applyPublishModel(PublishModel model) {
    setContent((CharSequence)model.getVideoDesc());
    setTitle(model.getDisplayTitle());
    shareVideoInfo.publishWeitao = model.shouldPushToWeitao();
    // Only a non-null id array overwrites itemIds, so ids written earlier by applyParams survive
    // when the model returns null.
    String items[] = model.getSanitizedGoodsIds();
    if (items != null) {
      shareVideoInfo.itemIds = TextUtils.join(",", items);
    }
    shareVideoInfo.aiRecommend = false;
    return this;
  }

  public PublishInfoBuilder setTitle(@Nullable String title) {
    this.shareVideoInfo.mTitle = title;
    return this;
  }

  public PublishInfoBuilder setContent(@Nullable CharSequence content) {
    this.shareVideoInfo.mContent = content != null ? content.toString() : null;
    return this;
  }

  public PublishInfoBuilder setArriveAddress(@Nullable ArriveAddressInfo arrivePosInfo) {
    if (arrivePosInfo != null) {
      // A new map replaces any earlier extendParams, while a null address leaves the existing
      // value untouched.
      shareVideoInfo.extendParams = new HashMap<>();
      shareVideoInfo.extendParams.put("posName", arrivePosInfo.name);
      shareVideoInfo.extendParams.put("posAddress", arrivePosInfo.address);
      shareVideoInfo.extendParams.put("longitude", arrivePosInfo.lon);
      shareVideoInfo.extendParams.put("latitude", arrivePosInfo.lat);
      shareVideoInfo.extendParams.put("areaCode", arrivePosInfo.cityCode);
    }
    return this;
  }

  public PublishInfoBuilder setLocalVideoCoverPath(String localVideoCoverPath) {
    shareVideoInfo.mLocalVideoCoverPath = localVideoCoverPath;
    return this;
  }

  public ShareVideoInfo build() {
    return shareVideoInfo;
  }
}
