package com.taobao.fleamarket.home.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.fleamarket.home.dx.home.ui.HomeTUrlImageView;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部tab栏：子View依次对应MainNavigateTab的五个tab，点击切换页面；
 * 发布按钮（第三个）由首页自己处理点击
 */
public class MainNavigateTabIndicator extends LinearLayout {

    public interface OnTabClickedListener {
        void onTabClicked(int position);
    }

    private MainNavigateTab mNavigateTab;
    private final List<OnTabClickedListener> mTabClickedListeners = new ArrayList<>();
    private int mCurrSelectedIndex = -1;
    private int[] mUnread = new int[0];

    public MainNavigateTabIndicator(Context context) {
        super(context);
    }

    public MainNavigateTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigateTab(MainNavigateTab navigateTab) {
        mNavigateTab = navigateTab;
        mUnread = new int[navigateTab.getTabs().size()];
        for (int i = 0; i < navigateTab.getTabs().size() && i < getChildCount(); i++) {
            if (navigateTab.getTabs().get(i).pageIndex < 0) {
                continue;
            }
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
        }
    }

    public MainNavigateTab getMainNavigateTab() {
        return mNavigateTab;
    }

    private void onTabClick(int position) {
        for (OnTabClickedListener listener : new ArrayList<>(mTabClickedListeners)) {
            listener.onTabClicked(position);
        }
        setCurrSelectedIndex(position);
    }

    /** 初始化tab的文字、下发的图标和未读数 */
    public void initTabs() {
        if (mNavigateTab == null) {
            return;
        }
        for (int i = 0; i < mNavigateTab.getTabs().size(); i++) {
            updateTabView(i);
        }
    }

    private void updateTabView(int position) {
        View view = getTabView(position);
        MainNavigateTab.Tab tab = mNavigateTab.getTabs().get(position);
        if (!(view instanceof TextView) || tab.pageIndex < 0) {
            return;
        }
        TextView tv = (TextView) view;
        int unread = position < mUnread.length ? mUnread[position] : 0;
        tv.setText(unread > 0 ? tab.title + " " + (unread > 99 ? "99+" : String.valueOf(unread)) : tab.title);
        Drawable icon = RemoteIconManager.getInstance().get(tab.key);
        if (icon != null) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        tv.setSelected(position == mCurrSelectedIndex);
    }

    public void setTabUnread(int position, int count) {
        if (mNavigateTab == null || position < 0 || position >= mUnread.length) {
            return;
        }
        mUnread[position] = Math.max(0, count);
        updateTabView(position);
    }

    public View getTabView(int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        return getChildAt(position);
    }

    public int getCurrSelectedIndex() {
        return mCurrSelectedIndex;
    }

    /** 选中tab并切到它的页面；发布按钮不能被选中 */
    public void setCurrSelectedIndex(int position) {
        if (mNavigateTab == null || !mNavigateTab.selectTab(position)) {
            return;
        }
        mCurrSelectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    /** 首页收到新的Intent：按ViewPager的当前页同步选中状态 */
    public void onIntentChange(Intent intent) {
        if (mNavigateTab == null || mNavigateTab.getViewPager() == null) {
            return;
        }
        int tab = mNavigateTab.tabOfPage(mNavigateTab.getViewPager().getCurrentItem());
        if (mCurrSelectedIndex >= 0 && tab != mCurrSelectedIndex) {
            setCurrSelectedIndex(tab);
        }
    }

    /** 发布按钮接入数据看板 */
    public void setPostIcon4DataBoard(HomeTUrlImageView postIcon) {
        if (postIcon != null && XModuleCenter.moduleReady(PTBS.class)) {
            XModuleCenter.moduleForProtocol(PTBS.class).setDataBoardViewWithSpm(postIcon, PTBS.IDLE_FISH_SPM_PREFIX + "7897990.tabbar.post");
        }
    }

    public void addTabClickedListener(OnTabClickedListener listener) {
        if (listener != null && !mTabClickedListeners.contains(listener)) {
            mTabClickedListeners.add(listener);
        }
    }

    public void removeTabClickedListener(OnTabClickedListener listener) {
        mTabClickedListeners.remove(listener);
    }
}
