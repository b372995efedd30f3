package com.taobao.taopai.business.qianniu.request;

/**
 * What binding a video to goods gives back.
 */
public class BindGoodsVideoResultModel {

    public String result;
}
