/*
 * Serializable pair of a grid cell's type and resource id.
 */
package com.taobao.idlefish.protocol.apibean;

import java.io.Serializable;

/**
 * 发布页图片格子的类型及其资源id
 */
public class GridViewItemTypeBean implements Serializable {
    public String type;
    public int rid;
}
