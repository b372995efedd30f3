// Stand-in for the tracking SDK's common point lookup: each point (a CSV row) has params (the
// columns not starting with "_"); an empty value is dynamic (filled at run time), a value starting
// with "$" refers to the referring point's value, any other value is static.
package com.taobao.ju.track.impl;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.ju.track.constants.Constants;
import com.taobao.ju.track.csv.AsyncUtCsvLoader;
import com.taobao.ju.track.csv.CsvFileUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class BaseTrackImpl {
    protected final Context mContext;
    protected final String mCsvName;
    /** Filled in place by the loader once the CSV is read. */
    protected final Map<String, Map<String, String>> mParams =
            Collections.synchronizedMap(new HashMap<String, Map<String, String>>());

    protected BaseTrackImpl(Context context, String name, String defaultCsv) {
        mContext = context;
        if (TextUtils.isEmpty(name)) {
            mCsvName = defaultCsv;
        } else {
            mCsvName = CsvFileUtil.isCsvName(name) ? name : name + ".csv";
        }
        if (context != null) {
            new AsyncUtCsvLoader(mParams).execute(context, mCsvName);
        }
    }

    protected Map<String, String> row(String key) {
        Map<String, String> row = key == null ? null : mParams.get(key);
        return row == null ? Collections.<String, String>emptyMap() : row;
    }

    public boolean hasPoint(String key) {
        return key != null && mParams.containsKey(key);
    }

    public boolean isEnabled(String key) {
        if (!hasPoint(key)) {
            return false;
        }
        String enable = row(key).get(Constants.COLUMN_ENABLE);
        return !"0".equals(enable) && !"false".equalsIgnoreCase(enable);
    }

    public Map<String, String> getParamMap(String key) {
        return new LinkedHashMap<String, String>(row(key));
    }

    /** The param names of the point. */
    public String[] getKeys(String key) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String name : row(key).keySet()) {
            if (!isInternalName(name)) {
                params.put(name, name);
            }
        }
        return params.keySet().toArray(new String[params.size()]);
    }

    public boolean hasParam(String key, String param) {
        return param != null && !isInternalName(param) && row(key).containsKey(param);
    }

    public String getParamValue(String key, String param) {
        return row(key).get(param);
    }

    /** A refer param takes refValue; others their own value. */
    public String getParamValue(String key, String param, String refValue) {
        return isRefer(key, param) ? refValue : getParamValue(key, param);
    }

    private static boolean isInternalName(String param) {
        return param != null && param.startsWith(Constants.INTERNAL_PREFIX);
    }

    public boolean isInternal(String key, String param) {
        return isInternalName(param) && row(key).containsKey(param);
    }

    public boolean isDynamic(String key, String param) {
        return hasParam(key, param) && TextUtils.isEmpty(row(key).get(param));
    }

    public boolean isRefer(String key, String param) {
        String value = hasParam(key, param) ? row(key).get(param) : null;
        return value != null && value.startsWith(Constants.REFER_PREFIX);
    }

    public boolean isStatic(String key, String param) {
        return hasParam(key, param) && !isDynamic(key, param) && !isRefer(key, param);
    }

    private Map<String, String> select(String key, int kind) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : row(key).entrySet()) {
            String param = e.getKey();
            if (isInternalName(param)) {
                continue;
            }
            boolean match = kind == 0 ? isStatic(key, param) : kind == 1 ? isDynamic(key, param) : isRefer(key, param);
            if (match) {
                out.put(param, e.getValue());
            }
        }
        return out;
    }

    public Map<String, String> getStatic(String key) {
        return select(key, 0);
    }

    public Map<String, String> getDynamic(String key) {
        return select(key, 1);
    }

    public Map<String, String> getRefer(String key) {
        return select(key, 2);
    }

    /** The static params, as tracking properties. */
    public Properties getProperties(String key) {
        Properties properties = new Properties();
        properties.putAll(getStatic(key));
        return properties;
    }

    public String getSpm(String key) {
        return row(key).get(Constants.COLUMN_SPM);
    }
}
