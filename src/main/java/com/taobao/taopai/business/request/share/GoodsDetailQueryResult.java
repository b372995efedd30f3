package com.taobao.taopai.business.request.share;

/**
 * The details of the goods asked for, in the order asked.
 */
public class GoodsDetailQueryResult {

    public GoodsDetail[] result;
}
