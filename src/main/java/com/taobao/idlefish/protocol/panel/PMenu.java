/*
 * Protocol for the menu panel. getMenuView returns a MenuWork builder whose setters return a
 * MenuWork for chaining, and the chain ends in show or dismiss.
 */
package com.taobao.idlefish.protocol.panel;

import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.share.IShareMenuCallback;
import com.taobao.idlefish.protocol.share.ShareParams;
import com.taobao.idlefish.protocol.share.SharePlatform;

import java.util.List;

public interface PMenu extends Protocol {

    MenuWork getMenuView(Context context);

    interface MenuWork {

        //设置功能插件列表
        MenuWork setFunctionData(List<FunctionPlugin> functions);

        // 将share参数初始化到menu中
        MenuWork needShareList(ShareParams shareParams);

        // 筛选分享平台
        MenuWork screenPlatforms(SharePlatform... platform);

        //触发显示分享提示
        MenuWork triggerShareTip();

        void show();

        /**
         * The callback hears which share platform was clicked, or a cancel.
         */
        void show(IShareMenuCallback menuCallback);

        void dismiss();
    }
}
