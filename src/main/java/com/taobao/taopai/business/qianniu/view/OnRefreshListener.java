package com.taobao.taopai.business.qianniu.view;

/**
 * Asked to reload the list when it is pulled down.
 */
public interface OnRefreshListener {

    void onRefresh();
}
