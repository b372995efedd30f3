/*
 * Serializable holder of four strings for one media item, read and written through getters and
 * setters with no checks.
 */
package com.taobao.taopai.business.image.edit.entities;

import java.io.Serializable;

/**
 * One media item handed to the media pages in the "elements" parameter (a JSON list).
 */
public class Elements implements Serializable {
    private String fileUrl;
    private String mediaId;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * draftId and cdnUrl work like the first pair; any field never set stays null.
     */
    private String draftId;
    private String cdnUrl;

    public String getDraftId() {
        return draftId;
    }

    public void setDraftId(String draftId) {
        this.draftId = draftId;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public void setCdnUrl(String cdnUrl) {
        this.cdnUrl = cdnUrl;
    }
}
