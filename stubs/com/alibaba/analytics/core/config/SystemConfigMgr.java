// Stand-in for the analytics SDK's SystemConfigMgr: system config values by key, with listeners
// told of each change.
package com.alibaba.analytics.core.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemConfigMgr {
    private static final SystemConfigMgr instance = new SystemConfigMgr();

    private final Map<String, String> values = new HashMap<String, String>();
    private final Map<String, List<IKVChangeListener>> listeners = new HashMap<String, List<IKVChangeListener>>();

    public interface IKVChangeListener {
        void onChange(String key, String value);
    }

    public static SystemConfigMgr getInstance() {
        return instance;
    }

    public synchronized void register(String key, IKVChangeListener listener) {
        List<IKVChangeListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<IKVChangeListener>();
            listeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    /** Stores the values and tells each key's listeners. */
    public void updateSystemConfig(Map<String, String> config) {
        List<Object[]> calls = new ArrayList<Object[]>();
        synchronized (this) {
            for (Map.Entry<String, String> e : config.entrySet()) {
                values.put(e.getKey(), e.getValue());
                List<IKVChangeListener> list = listeners.get(e.getKey());
                if (list != null) {
                    for (IKVChangeListener l : list) {
                        calls.add(new Object[] {l, e.getKey(), e.getValue()});
                    }
                }
            }
        }
        for (Object[] c : calls) {
            ((IKVChangeListener) c[0]).onChange((String) c[1], (String) c[2]);
        }
    }
}
