/*
 * Loads CSV tracking parameters off the main thread, then copies them into a map the caller
 * already holds. The caller passes a Context and a String to execute. doInBackground hands them to
 * UtCsvLoader, and onPostExecute, which AsyncTask runs on the main thread, replaces the caller's
 * map contents with the result.
 */
package com.taobao.ju.track.csv;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;

import com.taobao.ju.track.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @see UtCsvLoader
 */
@TargetApi(3)
public class AsyncUtCsvLoader extends
        AsyncTask<Object, Object, Map<String, Map<String, String>>> {
    private static final String TAG = AsyncUtCsvLoader.class.getSimpleName();

    private Map<String, Map<String, String>> mParams;

    public AsyncUtCsvLoader(final Map<String, Map<String, String>> params) {
        mParams = params;
    }

    /**
     * 在后台中执行的方法
     */
    protected Map<String, Map<String, String>> loadCsv(final Object... paramObjs) {
        // Anything other than a Context followed by a String, e.g. execute("x") alone, yields an
        // empty map and no load.
        if (paramObjs != null && paramObjs.length >= 2
                && paramObjs[0] instanceof Context
                && paramObjs[1] instanceof String) {
            final UtCsvLoader loader = new UtCsvLoader();
            return loader.loadParams((Context) paramObjs[0], (String) paramObjs[1]);
        } else {
            return new HashMap<String, Map<String, String>>();
        }
    }

    protected void applyParams(final Map<String, Map<String, String>> params) {
        // A null or empty result leaves the caller's map untouched, so a failed load keeps the
        // previous values instead of wiping them.
        if (mParams != null && params != null && params.size() > 0) {
            mParams.clear();
            mParams.putAll(params);
        }
        LogUtil.debug(TAG, "loadPrams-Success", getClass().getSimpleName(),
                mParams == null ? 0 : mParams.size());
    }

    @Override
    protected Map<String, Map<String, String>> doInBackground(
            Object[] params) {
        return loadCsv(params);
    }

    @Override
    protected void onPostExecute(Map<String, Map<String, String>> params) {
        applyParams(params);

    }
}
