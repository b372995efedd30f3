// Stand-in for the AppMonitor SDK's pooled JSONArray.
package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONArray;

public class ReuseJSONArray extends JSONArray implements Reusable {
    @Override
    public void clean() {
        // the pooled events inside go back to the pool on their own
        clear();
    }

    @Override
    public void fill(Object... args) {
    }
}
