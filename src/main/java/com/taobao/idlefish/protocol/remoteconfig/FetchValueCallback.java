package com.taobao.idlefish.protocol.remoteconfig;

/**
 * 取值回调：取到的字符串值同时作为原始值和对象值交给onChanged
 */
public abstract class FetchValueCallback implements OnValueFetched {

    /**
     * @param group 配置组（未知时为null）
     * @param key   配置项（未知时为null）
     * @param value 取到的字符串值
     * @param obj   取到的值
     */
    public abstract void onChanged(String group, String key, String value, Object obj);

    @Override
    public void onFetched(String value) {
        onChanged(null, null, value, value);
    }

    @Override
    public void onFetchFailed(Object object) {
    }
}
