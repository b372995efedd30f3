/*
 * Stand-in for the DinamicX rendering engine (com.taobao.android.dinamicx), which can't run here:
 * it keeps the templates it was asked to pre-render, with their data, and draws nothing.
 */
package com.taobao.android.dinamicx;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DinamicXEngine {

    private final String bizType;
    private final List<DXTemplateItem> prerendered = Collections.synchronizedList(new ArrayList<DXTemplateItem>());

    public DinamicXEngine(String bizType) {
        this.bizType = bizType;
    }

    public String getBizType() {
        return bizType;
    }

    /** Pre-renders a template with its data for the given width spec (-1: default). */
    public void a(Context context, DXTemplateItem item, JSONObject data, int widthSpec, Object option) {
        if (item != null) {
            prerendered.add(item);
        }
    }

    public List<DXTemplateItem> getPrerendered() {
        return new ArrayList<>(prerendered);
    }
}
