package com.taobao.taopai.business.qianniu.view;

/**
 * Asked for the next page when the list's end comes into view.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
