package com.taobao.taopai.container.base.interceptor;

/**
 * An interceptor's answer: intercept true blocks the action.
 */
public class CIntercepterResult {
    public boolean intercept;

    public CIntercepterResult() {
    }

    public CIntercepterResult(boolean intercept) {
        this.intercept = intercept;
    }
}
