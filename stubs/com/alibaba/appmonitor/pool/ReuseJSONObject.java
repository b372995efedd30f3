// Stand-in for the AppMonitor SDK's pooled JSONObject.
package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONObject;

public class ReuseJSONObject extends JSONObject implements Reusable {
    @Override
    public void clean() {
        clear();
    }

    @Override
    public void fill(Object... args) {
    }
}
