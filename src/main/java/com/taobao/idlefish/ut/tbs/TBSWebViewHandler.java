package com.taobao.idlefish.ut.tbs;

import com.ut.mini.IUTApplication;

/**
 * 交给 UT 的应用描述
 */
public class TBSWebViewHandler implements IUTApplication {
}
