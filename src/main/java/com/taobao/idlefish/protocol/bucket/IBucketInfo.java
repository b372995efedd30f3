/*
 * Protocol service that keeps test bucket labels keyed by the page URL that opened them, readable
 * one at a time or as a whole map.
 */
package com.taobao.idlefish.protocol.bucket;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface IBucketInfo extends Protocol {

    /**
     * 添加爆测点
     * @param openUrl 打开页面
     * @param bucket 爆测点
     */
    public void addBucketInfo(String openUrl, String bucket);

    public String getBucketInfo(String openUrl);

    public Map<String,String> getAllBucketInfo() ;

    public void addBucketInfo(Map<String,String> buckets);
}
