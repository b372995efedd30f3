/*
 * A menu panel entry: its label, its icon resource id and its click action.
 */
package com.taobao.idlefish.protocol.panel;

import android.content.Context;

/**
 * 菜单面板上的一个功能项（如举报、复制链接）
 */
public abstract class FunctionPlugin {

    public abstract String getName();

    public abstract int getIconRes();

    public abstract void onClick(Context context);
}
