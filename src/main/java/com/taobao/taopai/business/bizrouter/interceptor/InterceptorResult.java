/*
 * Carries an interceptor's verdict: whether it intercepts the route and whether later interceptors
 * are skipped.
 */
package com.taobao.taopai.business.bizrouter.interceptor;

public class InterceptorResult {
    public boolean intercept;
    public boolean stopPropagation;

    public InterceptorResult(boolean intercept, boolean stopPropagation) {
        this.intercept = intercept;
        this.stopPropagation = stopPropagation;
    }
}
