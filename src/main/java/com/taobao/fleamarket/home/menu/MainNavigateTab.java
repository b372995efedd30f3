package com.taobao.fleamarket.home.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 首页底部的五个tab：首页、鱼塘、卖闲置（发布按钮，没有页面）、消息、我的；
 * 其余四个tab各对应ViewPager的一页
 */
public class MainNavigateTab {

    public static final int TAB_HOME = 0;
    public static final int TAB_POND = 1;
    public static final int TAB_POST = 2;
    public static final int TAB_MESSAGE = 3;
    public static final int TAB_PERSONAL = 4;

    public static class Tab {
        public final String key;
        public final String title;
        /** ViewPager中的页序号，发布按钮为-1 */
        public final int pageIndex;

        Tab(String key, String title, int pageIndex) {
            this.key = key;
            this.title = title;
            this.pageIndex = pageIndex;
        }
    }

    private final MainNavigateTabViewPager mViewPager;
    private final List<Tab> mTabs;

    public MainNavigateTab(MainNavigateTabViewPager viewPager) {
        mViewPager = viewPager;
        List<Tab> tabs = new ArrayList<>(5);
        tabs.add(new Tab("home", "首页", 0));
        tabs.add(new Tab("fishpond", "鱼塘", 1));
        tabs.add(new Tab("post", "卖闲置", -1));
        tabs.add(new Tab("message", "消息", 2));
        tabs.add(new Tab("mine", "我的", 3));
        mTabs = Collections.unmodifiableList(tabs);
    }

    public List<Tab> getTabs() {
        return mTabs;
    }

    public MainNavigateTabViewPager getViewPager() {
        return mViewPager;
    }

    /** 切到tab对应的页面；发布按钮没有页面，返回false */
    public boolean selectTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= mTabs.size()) {
            return false;
        }
        int page = mTabs.get(tabIndex).pageIndex;
        if (page < 0) {
            return false;
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(page, false);
        }
        return true;
    }

    /** 页序号对应的tab序号 */
    public int tabOfPage(int page) {
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).pageIndex == page) {
                return i;
            }
        }
        return TAB_HOME;
    }
}
