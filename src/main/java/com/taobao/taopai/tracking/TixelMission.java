/*
 * Abstract contract for a tracked task. Setters cover stage name, status, sampling, offline mode
 * and debug mode. The task ends with commit, which has a reason variant and a parameter-map
 * variant, or with fail, which takes an error code, an append flag and a throwable.
 */
package com.taobao.taopai.tracking;

import java.util.Map;

public abstract class TixelMission {

    /**
     * 设置任务类型
     */
    public abstract void setStageName(String stageName);

    public abstract void setStatus(String type);

    /**
     * 设置是否采样
     */
    public abstract void setSampled(boolean sampled);

    /**
     * 设置离线
     */
    public abstract void setOffline(boolean offline);

    /**
     * 是否是调试
     */
    public abstract void setDebug(boolean debug);

    public abstract void commit(String resultCode);

    public abstract void commit(String reason, String resultCode);

    public abstract void commitWithParams(String resultCode, Map<String, Object> extParams);

    public abstract void fail(String errorCode, boolean append, Throwable throwable);

    public abstract void failWithParams(String errorCode, boolean append, Throwable throwable, Map<String, Object> params);

    /**
     * Plain holder that pairs an integer error code with its message. errorSubCode starts at 0 and
     * is left for callers to set.
     */
    public static class Error {
    	public int errorCode;
    	public int errorSubCode = 0;
    	public String errorMsg;

    	public Error(int errorCode, String errorMsg) {
    		this.errorCode = errorCode;
    		this.errorMsg = errorMsg;
    	}
    }
}
