// Stand-in for DinamicX (the dynamic card template engine), which can't be had (an engine; no
// template renders here): a map of long keys (the engine's name hashes) to registered parts.
package com.taobao.android.dinamicx.model;

import java.util.HashMap;
import java.util.Map;

public class DXLongSparseArray {

    private final Map<Long, Object> mValues;

    public DXLongSparseArray(int capacity) {
        mValues = new HashMap<>(capacity);
    }

    public void put(long key, Object value) {
        mValues.put(key, value);
    }
}
