/*
 * Serializable upload task. It holds inputs fixed at construction (id, video, goods item, the
 * fromQianniu flag and tag list) plus the mutable fields status, progress and controlStatus.
 * Equality and hash code depend on the video alone. Two tasks for the same video therefore compare
 * equal even when their ids, status or progress differ.
 */
package com.taobao.taopai.business.bean.upload;

import com.taobao.taopai.business.module.upload.GoodsListItemModel;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.share.model.ShareVideoInfo;

import java.io.Serializable;
import java.util.List;

public class TaskModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized tasks readable across builds, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    public final int id;
    public final ShareVideoInfo video;
    public final GoodsListItemModel model;
    public final boolean fromQianniu;
    public final List<VideoTagInfo> tagInfos;
    public int status;
    public int progress;
    public int controlStatus;

    public TaskModel(int id, ShareVideoInfo video, GoodsListItemModel model, boolean fromQianniu, List<VideoTagInfo> tagInfos) {
        this.id = id;
        this.video = video;
        this.model = model;
        this.fromQianniu = fromQianniu;
        this.tagInfos = tagInfos;
    }

    public static TaskModel create(int id, ShareVideoInfo video, GoodsListItemModel model, boolean fromQianniu, List<VideoTagInfo> tagInfos) {
        return new TaskModel(id, video, model, fromQianniu, tagInfos);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TaskModel taskModel = (TaskModel) o;

        // Null-safe: two tasks that both have a null video are equal.
        return video != null ? video.equals(taskModel.video) : taskModel.video == null;

    }

    @Override
    public int hashCode() {
        // Consistent with equals: 0 for a null video. A hash set therefore keeps at most one task
        // per video.
        return video != null ? video.hashCode() : 0;
    }
}
