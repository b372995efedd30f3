/*
 * Serializable container for one API response: the API name and version, a code, message and ret
 * array, a generic data payload T, and a source marker. Every field has a plain getter and setter
 * with no checks.
 */
package com.taobao.idlefish.protocol.net;

import java.io.Serializable;

public class ResponseParameter<T> implements Serializable {

    private String   api;
    private String   code;
    private T        data;
    /**
     * Public even though getFrom and setFrom exist, so it can also be read or written directly
     * under this exact name.
     */
    public String    _FROM_;
    private String   msg;
    private String[] ret;
    private String   version;

    /**
     * Transient, so Java serialization drops it and a deserialized instance returns null from
     * getMtopBaseReturn.
     */
    private transient Object mtopBaseReturn;

    public String getApi() {
        return api;
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getFrom() {
        return _FROM_;
    }

    public String getMsg() {
        return msg;
    }

    public Object getMtopBaseReturn() {
        return mtopBaseReturn;
    }

    public String[] getRet() {
        return ret;
    }

    public String getVersion() {
        return version;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setFrom(String from) {
        _FROM_ = from;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMtopBaseReturn(Object mtopBaseReturn) {
        this.mtopBaseReturn = mtopBaseReturn;
    }

    public void setRet(String[] ret) {
        this.ret = ret;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
