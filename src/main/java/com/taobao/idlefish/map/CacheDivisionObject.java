/*
 * Plain data object with public fields that is serialized as a whole; a ConcurrentHashMap lets the
 * map be read and written from several threads.
 */
package com.taobao.idlefish.map;

import com.taobao.idlefish.protocol.api.ApiDivisionResponse.DivisionItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 持久化的省市区缓存：父级id到子级列表，以及写入时间
 */
public class CacheDivisionObject implements Serializable {
    public ConcurrentHashMap<String, ArrayList<DivisionItem>> mDivisionCache;
    public long mTimeStamp;
}
