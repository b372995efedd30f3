package com.taobao.idlefish.uploader;

/**
 * A picture to upload: its local path, and once uploaded, its url.
 */
public class PictureInfo {
    public String localPath;
    public String url;
}
