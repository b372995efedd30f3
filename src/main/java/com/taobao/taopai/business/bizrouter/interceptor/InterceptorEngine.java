/*
 * Registers route interceptors keyed by the from and to pages named in their PathCondition
 * annotation, and runs the matching ones on navigation between two pages. A key is the plain
 * concatenation of the two names, with "?" standing for any page on that side. intercept tries the
 * exact pair first, then any source, then any target, and combines their intercept flags until one
 * asks to stop.
 */
package com.taobao.taopai.business.bizrouter.interceptor;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.taopai.business.bizrouter.linkList.WorkflowParser;

import java.util.ArrayList;
import java.util.HashMap;

public class InterceptorEngine {
    public static final String UNKNOWN_TARGET = "?";
    public HashMap<String, IRouterInterceptor> interceptors = new HashMap<>(8);
    private Activity activity;

    public InterceptorEngine() {
        init();
    }

    /**
     * The names are joined with no separator, so makeKey("?", "record") gives "?record".
     */
    public static String makeKey(String pathFrom, String pathTo) {
        return pathFrom + pathTo;
    }

    /**
     * A name counts as mapped when it is the wildcard or when WorkflowParser returns a non-empty
     * URL for it.
     */
    public static boolean isUnmappedPage(String pageName) {
        if (UNKNOWN_TARGET.equals(pageName) || !TextUtils.isEmpty(WorkflowParser.getUrlByName(pageName))) {
            return false;
        }
        return true;
    }

    private void init() {
    }

    /**
     * 注册拦截器
     */
    public void addInterceptor(IRouterInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        Class cls = interceptor.getClass();
        if (!cls.isAnnotationPresent(PathCondition.class)) {
            return;
        }
        PathCondition annotation = (PathCondition) cls.getAnnotation(PathCondition.class);
        String from = annotation.from();
        String to = annotation.to();
        // An interceptor whose annotation names an unmapped page is dropped without notice. A
        // later interceptor for the same pair replaces the earlier one.
        if (isUnmappedPage(from) || isUnmappedPage(to)) {
            return;
        }
        interceptors.put(makeKey(from, to), interceptor);
    }

    /**
     * 执行拦截器
     */
    public boolean intercept(Activity activity, Bundle queryParams, String pathFrom, String pathTo) {
        // The order sets priority. For record to videoEdit, the keys tried are recordvideoEdit,
        // then ?videoEdit, then record?.
        ArrayList<String> keys = new ArrayList<>();
        // 按照拦截器优先级
        keys.add(makeKey(pathFrom, pathTo));
        keys.add(makeKey(UNKNOWN_TARGET, pathTo));
        keys.add(makeKey(pathFrom, UNKNOWN_TARGET));
        boolean hasIntercept = false;
        for (String key : keys) {
            if (!interceptors.containsKey(key)) {
                continue;
            }
            InterceptorResult result = interceptors.get(key).execute(activity, queryParams);
            // If any executed interceptor reports intercept, the whole call returns true.
            hasIntercept |= result.intercept;
            if (result.stopPropagation) {
                break;
            }
        }
        return hasIntercept;
    }

    public void destroy() {
        interceptors.clear();
    }
}
