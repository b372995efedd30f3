/*
 * Serializable record of one tracked action: status, action, time, error code and description, a
 * free-form result map, and a separate sErrorCode.
 */
package com.taobao.taopai.business.bean.tracker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Usability implements Serializable {
    public String status;
    public String action;
    public String time;
    public int errorCode;
    public String errorDesc;
    /**
     * Starts as an empty map, so callers can put entries without a null check.
     */
    public Map<String, Object> result = new HashMap<>();
    public int sErrorCode; // 状态码
}
