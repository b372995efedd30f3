/*
 * Holds an adapter callback: a subclass implements onDivision, and onDivisionResult from
 * IFishApplicationInfo.DivisionListener passes each result on to it unchanged.
 */
package com.taobao.idlefish.map;

import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.appinfo.IFishApplicationInfo;

/**
 * 定位缓存相关的回调
 */
public class FishCacheService {

    /** 上报定位结果时取当前行政区 */
    public abstract static class FishLbsTBSLogCallback implements IFishApplicationInfo.DivisionListener {

        public abstract void onDivision(Division division);

        @Override
        public void onDivisionResult(Division division) {
            onDivision(division);
        }
    }
}
