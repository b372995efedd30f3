package com.taobao.fleamarket.home.activity;

import com.taobao.fleamarket.home.menu.MainNavigateTab;
import com.taobao.fleamarket.home.menu.MainNavigateTabIndicator;
import com.taobao.idlefish.notification.NotificationCenter;
import com.taobao.idlefish.notification.Observer;

/**
 * 消息tab的未读数：收到"message_unread_count"通知（Integer）时更新tab上的角标
 */
public class MessageIndicatorUnreadHelper {

    public static final String NOTIFY_UNREAD_COUNT = "message_unread_count";

    private MainNavigateTabIndicator mIndicator;
    private final Observer mObserver;

    public MessageIndicatorUnreadHelper(MainNavigateTabIndicator indicator) {
        mIndicator = indicator;
        mObserver = NotificationCenter.getInstance().addObserver(NOTIFY_UNREAD_COUNT, new Observer() {
            @Override
            public void onNotify(String name, Object obj) {
                if (mIndicator != null && obj instanceof Integer) {
                    mIndicator.setTabUnread(MainNavigateTab.TAB_MESSAGE, (Integer) obj);
                }
            }
        });
    }

    public void release() {
        NotificationCenter.getInstance().removeObserver(mObserver);
        mIndicator = null;
    }
}
