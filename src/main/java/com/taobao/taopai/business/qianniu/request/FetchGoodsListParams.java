package com.taobao.taopai.business.qianniu.request;

/**
 * Asks for one page of a seller's goods; pages count from 1.
 */
public class FetchGoodsListParams {

    public final int pageIndex;

    public final int pageSize;

    public final long userId;

    public FetchGoodsListParams(int pageIndex, int pageSize, long userId) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.userId = userId;
    }
}
