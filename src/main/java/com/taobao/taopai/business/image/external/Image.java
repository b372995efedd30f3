package com.taobao.taopai.business.image.external;

import java.io.Serializable;

/**
 * 返回给调用方的图片: 处理后的路径和原图路径.
 */
public class Image implements Serializable, Comparable<Image> {
    /** media store id of the picked image */
    public String id;
    private String path;
    private String originalPath;
    private int sequence;
    private String cdnURL;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The media store id as a number; MediaImage.NO_ID when there is none. */
    public long getLongId() {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return com.taobao.taopai.business.image.edit.entities.MediaImage.NO_ID;
        }
    }

    /** where the image was uploaded to */
    public String getCdnURL() {
        return cdnURL;
    }

    public void setCdnURL(String cdnURL) {
        this.cdnURL = cdnURL;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Images sort by their sequence, the order they were picked in. */
    @Override
    public int compareTo(Image o) {
        return sequence < o.sequence ? -1 : (sequence == o.sequence ? 0 : 1);
    }
}
