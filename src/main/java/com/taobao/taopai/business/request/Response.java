package com.taobao.taopai.business.request;

/**
 * A gateway answer whose data is bound to T.
 */
public class Response<T> {

    public String api;

    public T data;
}
