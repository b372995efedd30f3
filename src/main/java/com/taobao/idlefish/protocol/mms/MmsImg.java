/*
 * Serializable record of one picked image: local path, uploaded url, width and height.
 */
package com.taobao.idlefish.protocol.mms;

import java.io.Serializable;

/**
 * 选中或编辑后的一张图片
 */
public class MmsImg implements Serializable {
    /** 本地路径 */
    public String localPath;
    /** 上传后的地址 */
    public String url;
    public int width;
    public int height;
}
