package com.taobao.idlefish.mms.v1;

/**
 * 选择器的配置
 */
public class Config {
    /** 最多选几张图 */
    public int maxImgCount = 9;
}
