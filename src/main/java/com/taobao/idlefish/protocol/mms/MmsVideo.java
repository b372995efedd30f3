/*
 * Serializable record of one picked video: local path, cover path, duration in milliseconds, width
 * and height.
 */
package com.taobao.idlefish.protocol.mms;

import java.io.Serializable;

/**
 * 选中或编辑后的一段视频
 */
public class MmsVideo implements Serializable {
    /** 本地路径 */
    public String localPath;
    /** 封面图的本地路径 */
    public String coverPath;
    /** 时长，毫秒 */
    public long duration;
    public int width;
    public int height;
}
