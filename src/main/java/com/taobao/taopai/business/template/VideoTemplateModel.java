/*
 * Abstract base for templates made of parameterized video slots that the user fills with clips.
 * Subclasses load the template and own the slots through the count, get and set methods. This
 * class validates the slots, returning one of the ERROR_ codes, and hands the slot paths, tag
 * timing and animation tracks to ProjectCompat to configure the shared Project. Text and animation
 * parameters are read and written per slot through the track list each slot exposes.
 */
package com.taobao.taopai.business.template;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.template.animation.AnimationParameter;
import com.taobao.tixel.dom.nle.AnimationTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class VideoTemplateModel implements Serializable {
  private static final String TAG = "VideoTemplateModel";

  /**
   * Upper limit checked by commit against the summed slot durations, in the same unit getDuration
   * returns.
   */
  public static final float MAX_DURATION_SECONDS = 60;

  public static final int ERROR_NONE = 0;
  public static final int ERROR_NOT_FOUND = 1;
  public static final int ERROR_MISSING_VIDEO = 2;
  public static final int ERROR_MISSING_TAG = 3;
  public static final int ERROR_MAX_DURATION_EXCEEDED = 4;

  private static final AnimationTrack[] EMPTY_ANIMATION_TRACK_ARRAY = new AnimationTrack[0];

  protected final Context context;
  protected final Client client;
  private final Project project;
  private String templatePath;
  private String tid;

  public String categoryId;

  public interface Client {
    // 传入错误码
    void onLoadFinish(VideoTemplateModel onLoadFinish, int errorCode);
  }

  private String category = null;
  private HashMap<String, String> cateMap;

  /**
   * Category data stays unset until setTemplateInfo is called.
   */
  public VideoTemplateModel(Context context, Client client, Project project) {
    this.context = context;
    this.client = client;
    this.project = project;
  }

  public final void setTemplateInfo(String templatePath, String tid, String category, String categoryId) {
    this.templatePath = templatePath;
    this.tid = tid;
    this.category = category;
    // With no explicit id, the id is looked up from the category name in the built-in map; a name
    // not in the map leaves categoryId null.
    if (TextUtils.isEmpty(categoryId)) {
      this.categoryId = getCateMap().get(category);
    } else {
      this.categoryId = categoryId;
    }
  }

  /**
   * Built lazily on first use and then reused, mapping category display names to category id
   * strings.
   */
  public HashMap<String, String> getCateMap() {
    if (cateMap == null) {
      cateMap = new HashMap<>();

      cateMap.put("女装/女士精品", "16");
      cateMap.put("男装", "30");
      cateMap.put("童装/婴儿装/亲子装", "50008165");
      cateMap.put("女鞋", "50006843");
      cateMap.put("女士内衣/男士内衣/家居服", "1625");
      cateMap.put("彩妆/香水/美妆工具", "50010788");
      cateMap.put("美容护肤/美体/精油", "1801");
      cateMap.put("箱包皮具/热销女包/男包", "50006842");
      cateMap.put("零食/坚果/特产", "50002766");
      cateMap.put("宠物/宠物食品及用品", "29");
      cateMap.put("厨房/烹饪用具", "50016349");
      cateMap.put("饰品/流行首饰/时尚饰品新", "50013864");
      cateMap.put("汽车/用品/配件/改装", "26");
      cateMap.put("厨房电器", "50012082");
      cateMap.put("玩具/童车/益智/积木/模型", "25");
      cateMap.put("家庭/个人清洁工具", "50016348");
      cateMap.put("餐饮具", "122952001");
      cateMap.put("住宅家具", "50008164");
      cateMap.put("3C数码配件", "50008090");
    }

    return cateMap;
  }

  public final String getCategory() {
    return category;
  }

  public final String getTemplateId() {
    return tid;
  }

  protected final String getDataPath() {
    return templatePath;
  }

  abstract public void loadData();

  /**
   * Sets every slot's tag to null through the subclass setter; preparePreview uses this when any
   * tag is empty.
   */
  protected final void clearTags() {
    int size = getParameterizedVideoCount();
    for (int i = 0; i < size; i++) {
      setParameterizedVideoTag(i, null);
    }
  }

  protected static String toURL(String path) {
    return Uri.fromFile(new File(path)).toString();
  }

  protected void setUpVideoPreview(
      String[] videoPath,
      int videoWidth,
      int videoHeight,
      ArrayList<VideoTagInfo> recordInfos,
      TrackGroup animationTracks
  ) {
    ProjectCompat.setUpVideoPreview(project, videoPath, videoWidth, videoHeight, recordInfos, animationTracks);
  }

  abstract public int getParameterizedVideoCount();

  @Nullable
  abstract public ParameterizedVideo getParameterizedVideo(int index);

  abstract public void setParameterizedVideo(int index, String path,
      int vWidth,
      int vHeight,
      long vDurationMillis,
      String snapshotPath);

  abstract public void setParameterizedVideoTag(int index, String tag);

  /**
   * Only slots that already have a clip count, so empty slots add nothing to the total.
   */
  public final float getTotalDuration() {
    int size = getParameterizedVideoCount();
    float duration = 0;
    for (int i = 0; i < size; i++) {
      ParameterizedVideo param = getParameterizedVideo(i);
      if (param.getPath() != null) {
        duration += param.getDuration();
      }
    }
    return duration;
  }

  /**
   * True as soon as any one slot has a clip path.
   */
  public final boolean isModified() {
    int size = getParameterizedVideoCount();
    for (int i = 0; i < size; i++) {
      ParameterizedVideo param = getParameterizedVideo(i);
      if (param.getPath() != null) {
        return true;
      }
    }
    return false;
  }

  private boolean hasMissingUserVideo() {
    int size = getParameterizedVideoCount();
    for (int i = 0; i < size; i++) {
      ParameterizedVideo param = getParameterizedVideo(i);
      if (param.getPath() == null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tags are required only when the template has a category; without one this always reports
   * nothing missing.
   */
  private boolean hasMissingVideoTag() {
    if (getCategory() != null) {
      int size = getParameterizedVideoCount();
      for (int i = 0; i < size; i++) {
        ParameterizedVideo param = getParameterizedVideo(i);
        if (param.getTag() == null) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean hasParameterizedVideo() {
    if (getParameterizedVideoCount() > 0) {
      return true;
    }
    return false;
  }

  /**
   * Needs at least one slot and every slot filled; tags and duration are not checked here.
   */
  public final int beforeModifyVideoFilter() {
    if (!hasParameterizedVideo()) {
      return ERROR_NOT_FOUND;
    }
    if (hasMissingUserVideo()) {
      return ERROR_MISSING_VIDEO;
    }
    preparePreview("filter");
    return ERROR_NONE;
  }

  /**
   * Index checks are left to the subclass's getParameterizedVideo: a null result means
   * ERROR_NOT_FOUND.
   */
  public final int beforeCutSlice(int index) {
    ParameterizedVideo parameterizedVideo = getParameterizedVideo(index);
    if (null == parameterizedVideo) {
      return ERROR_NOT_FOUND;
    }
    ProjectCompat.setUpCutSlice(project, parameterizedVideo);
    return ERROR_NONE;
  }

  public final int beforeModifyBackgroundMusic() {
    if (getParameterizedVideoCount() <= 0) {
      return ERROR_NOT_FOUND;
    }
    if (hasMissingUserVideo()) {
      return ERROR_MISSING_VIDEO;
    }
    preparePreview("music");
    return ERROR_NONE;
  }

  /**
   * Checks run in a fixed order and the first failure is returned: no slots, an empty slot, a
   * missing tag, then length. For example, three 25-second clips total 75, which exceeds 60 and
   * gives ERROR_MAX_DURATION_EXCEEDED; exactly 60 passes.
   */
  public final int commit() {
    if (!hasParameterizedVideo()) {
      return ERROR_NOT_FOUND;
    }
    if (hasMissingUserVideo()) {
      return ERROR_MISSING_VIDEO;
    }
    if (hasMissingVideoTag()) {
      return ERROR_MISSING_TAG;
    }
    if (getTotalDuration() > MAX_DURATION_SECONDS) {
      return ERROR_MAX_DURATION_EXCEEDED;
    }
    preparePreview("preview");
    return ERROR_NONE;
  }

  /**
   * The purpose only changes behaviour when it equals "preview", which is the only case where tag
   * timing is built. Other purposes pass null tag info.
   */
  protected void preparePreview(String purpose) {
    int len = getParameterizedVideoCount();
    if (len == 0) {
      return;
    }

    String videoPath[] = new String[len];
    for (int i = 0; i < len; i++) {
      ParameterizedVideo param = getParameterizedVideo(i);
      videoPath[i] = param.getPath();
    }

    ArrayList<VideoTagInfo> recordInfos = null;
    if (TextUtils.equals("preview", purpose)) {
      recordInfos = new ArrayList<>(len);
      for (int i = 0; i < len; i++) {
        ParameterizedVideo param = getParameterizedVideo(i);
        String tag = param.getTag();
        // One empty tag discards the whole list and clears every slot's tag, so the preview gets
        // no partial tag timing.
        if (TextUtils.isEmpty(tag)) {
          clearTags();
          recordInfos = null;
          break;
        }
        VideoTagInfo info = new VideoTagInfo();
        info.tag = tag;
        info.mainCateId = categoryId;
        // Durations become whole milliseconds laid end to end. Slots of 2.5 and 3.2 give 0–2500
        // and 2500–5700.
        int duration = Math.round(1000 * param.getDuration());
        if (i == 0) {
          info.startTime = 0;
          info.endTime = duration;
        } else {
          info.startTime = recordInfos.get(i - 1).endTime;
          info.endTime = info.startTime + duration;
        }
        recordInfos.add(info);
      }
    }

    // The preview size is taken from the first slot only.
    ParameterizedVideo firstParam = getParameterizedVideo(0);

    setUpVideoPreview(
        videoPath,
        firstParam.getWidth(),
        firstParam.getHeight(),
        recordInfos,
        getAnimationList()
    );
  }

  public AnimationTrack getAnimationParameterSet(int videoIndex, int animationKey) {
    ParameterizedVideo parameterizedVideo = getParameterizedVideo(videoIndex);

    if (null == parameterizedVideo) {
      return null;
    }

    // The key indexes the slot's track list directly and is not range-checked here.
    return (AnimationTrack) parameterizedVideo.getAnimationParameterSetList().getChildNodes().item(animationKey);
  }

  public void setTextParameter(int videoIndex, int animationKey, int index, String text) {
    ParameterizedVideo parameterizedVideo = getParameterizedVideo(videoIndex);

    if (null == parameterizedVideo) {
      return;
    }

    // Silently does nothing if the slot, the animation or the parameter is missing, or if the
    // parameter is not a String.
    AnimationTemplateModel[] animationTemplateModels = parameterizedVideo.getAnimationList();

    if (animationTemplateModels.length <= animationKey) {
      return;
    }

    AnimationTemplateModel animationTemplateModel = animationTemplateModels[animationKey];

    AnimationParameter animationParameter = animationTemplateModel.getParameter(index);

    if (null == animationParameter) {
      return;
    }

    if (AnimationParameter.Type.String != animationParameter.type) {
      return;
    }

    // Assumes the slot's track list is in the same order as its animation list, so the same key
    // selects the matching track.
    AnimationTrack animationTrack =
        (AnimationTrack) parameterizedVideo.getAnimationParameterSetList().getChildNodes().item(animationKey);

    animationTrack.setParameter(index, text);
  }

  public String getTextParameter(int videoIndex, int animationKey, int index) {
    AnimationTrack animationTrack = getAnimationParameterSet(videoIndex, animationKey);

    // The stored value is cast to String, so this fits String-typed parameters such as those set
    // by setTextParameter.
    return (String)animationTrack.getParameter(index);
  }

  /**
   * Subclasses may override this to supply animation tracks; the default null gives the preview
   * none.
   */
  @Nullable
  protected TrackGroup getAnimationList() {
    return null;
  }

  /**
   * A null filter leaves the project unchanged.
   */
  public final void updateVideoFilter(FilterRes1 filterVideo) {
    if (filterVideo != null) {
      ProjectCompat.updateVideoFilter(project, filterVideo);
    }
  }

  public String getTemplateName() {
    return category;
  }

  /**
   * Either a category name or a category id marks this as a category template.
   */
  public boolean isCateGoryTemplate() {
    if ((category != null) || (categoryId != null)) {
      return true;
    }
    return false;
  }

  /**
   * False both for an index with no slot and for a slot without a clip.
   */
  public boolean isParameterizedVideoModified(int i) {
    ParameterizedVideo param = getParameterizedVideo(i);

    if (null == param) {
      return false;
    }
    if (param.getPath() == null) {
      return false;
    }
    return true;
  }

  /**
   * True when the animation's in-point is at or after the end of the slot's clip. With a 5-unit
   * clip and an in-point of 5, the animation never shows and this returns true.
   */
  public boolean targetEndsBefore(int videoIndex, int animationKey) {
    AnimationTrack animationTrack = getAnimationParameterSet(videoIndex, animationKey);

    ParameterizedVideo param = getParameterizedVideo(videoIndex);

    float videoTotalLength = param.getDuration();

    return videoTotalLength <= animationTrack.getInPoint();
  }
}
