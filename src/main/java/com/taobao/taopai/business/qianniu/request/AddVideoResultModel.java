package com.taobao.taopai.business.qianniu.request;

/**
 * What adding a video gives back.
 */
public class AddVideoResultModel {

    public String videoId;
}
