/*
 * Describes one file for the uploader, built through a Builder that writes straight into a single
 * task. build() returns that same object every time, so setters called after build still change
 * it. getMetaInfo hands out the live map, which starts empty.
 */
package com.taobao.taopai.business.module.upload;

import com.uploader.export.IUploaderTask;

import java.util.HashMap;
import java.util.Map;

/**
 * One file for the uploader, with its business type.
 */
public class UploaderTask implements IUploaderTask {

    private String bizType;
    private String filePath;
    private String fileType;
    private final Map<String, String> metaInfo = new HashMap<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String getBizType() {
        return bizType;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getFileType() {
        return fileType;
    }

    @Override
    public Map<String, String> getMetaInfo() {
        return metaInfo;
    }

    public static class Builder {
        private final UploaderTask task = new UploaderTask();

        public Builder setBizType(String bizType) {
            task.bizType = bizType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            task.filePath = filePath;
            // The type is the suffix with its dot, so "/a/b.mp4" gives ".mp4". A dot before the
            // last slash, as in "/a.b/c", gives null. Calling setFileType afterwards overrides
            // this, so call order matters.
            int dot = filePath == null ? -1 : filePath.lastIndexOf('.');
            task.fileType = dot < 0 || filePath.indexOf('/', dot) >= 0 ? null : filePath.substring(dot);
            return this;
        }

        public Builder setFileType(String fileType) {
            task.fileType = fileType;
            return this;
        }

        public UploaderTask build() {
            return task;
        }
    }
}
