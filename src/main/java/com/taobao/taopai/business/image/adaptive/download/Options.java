/*
 * Mutable parameters for one download. With the empty constructor, url and context stay null until
 * their setters are called.
 */
package com.taobao.taopai.business.image.adaptive.download;

import android.content.Context;

/**
 * 一次下载的参数: 地址和上下文.
 */
public class Options {
    private String url;
    private Context context;

    public Options() {
    }

    public Options(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
