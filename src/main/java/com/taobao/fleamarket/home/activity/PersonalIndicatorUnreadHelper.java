package com.taobao.fleamarket.home.activity;

import com.taobao.fleamarket.home.menu.MainNavigateTab;
import com.taobao.fleamarket.home.menu.MainNavigateTabIndicator;
import com.taobao.idlefish.notification.NotificationCenter;
import com.taobao.idlefish.notification.Observer;

/**
 * 个人中心tab的红点："personal_unread_count"通知（Integer）设置红点，"DYNAMIC_READED"通知清除
 */
public class PersonalIndicatorUnreadHelper {

    public static final String NOTIFY_UNREAD_COUNT = "personal_unread_count";
    public static final String NOTIFY_DYNAMIC_READED = "DYNAMIC_READED";

    private MainNavigateTabIndicator mIndicator;
    private final Observer mUnreadObserver;
    private final Observer mReadObserver;

    public PersonalIndicatorUnreadHelper(MainNavigateTabIndicator indicator) {
        mIndicator = indicator;
        mUnreadObserver = NotificationCenter.getInstance().addObserver(NOTIFY_UNREAD_COUNT, new Observer() {
            @Override
            public void onNotify(String name, Object obj) {
                if (mIndicator != null && obj instanceof Integer) {
                    mIndicator.setTabUnread(MainNavigateTab.TAB_PERSONAL, (Integer) obj);
                }
            }
        });
        mReadObserver = NotificationCenter.getInstance().addObserver(NOTIFY_DYNAMIC_READED, new Observer() {
            @Override
            public void onNotify(String name, Object obj) {
                if (mIndicator != null) {
                    mIndicator.setTabUnread(MainNavigateTab.TAB_PERSONAL, 0);
                }
            }
        });
    }

    public void release() {
        NotificationCenter.getInstance().removeObserver(mUnreadObserver);
        NotificationCenter.getInstance().removeObserver(mReadObserver);
        mIndicator = null;
    }
}
