/*
 * Names the splash ad steps that AdMonitor logs or reports by their enum names.
 */
package com.taobao.fleamarket.business.ad.monitor;

/**
 * 开屏广告各环节的事件
 */
public enum AdEventType {
    setUpShower,
    checkAssetFail,
    asyncLoad,
    checkAssetType,
    asyncLoadException,
    asyncLoadSuccess,
    advNo
}
