/*
 * Collects what a publish job needs: a business scene and an ordered list of Artifacts, each
 * naming a file, its type and a biz code. Callers add artifacts through addArtifact and fill them
 * with chained setters. The upload job reads them in list order and writes each file id back once
 * that file is uploaded.
 */
package com.taobao.taopai.api.publish;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What to publish: the business scene and the files (artifacts) to upload.
 */
public class MutablePublication {
    private String bizScene;
    /**
     * Insertion order is upload order. getArtifacts hands out this same list, so statuses holding
     * it see file ids written later.
     */
    private final List<Artifact> artifacts = new ArrayList<>();

    public MutablePublication setBizScene(String bizScene) {
        this.bizScene = bizScene;
        return this;
    }

    public String getBizScene() {
        return bizScene;
    }

    /**
     * Appends an empty artifact and returns it, so the caller fills it in place with the chained
     * setters.
     */
    public Artifact addArtifact() {
        Artifact artifact = new Artifact();
        artifacts.add(artifact);
        return artifact;
    }

    public List<Artifact> getArtifacts() {
        return artifacts;
    }

    public static class Artifact {
        private File file;
        private String fileType;
        private String bizCode;
        private String fileId;

        public Artifact setFile(File file) {
            this.file = file;
            return this;
        }

        public Artifact setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public Artifact setBizCode(String bizCode) {
            this.bizCode = bizCode;
            return this;
        }

        public File getFile() {
            return file;
        }

        public String getFileType() {
            return fileType;
        }

        public String getBizCode() {
            return bizCode;
        }

        /** the id (address) the upload gave the file; null until it is uploaded */
        public String getFileId() {
            return fileId;
        }

        /**
         * Written by the publish job after a successful upload, with the URL the uploader
         * returned.
         */
        public void setFileId(String fileId) {
            this.fileId = fileId;
        }
    }
}
