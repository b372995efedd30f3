package com.taobao.fleamarket.home.menu;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页tab页容器：只由底部tab切换，不能左右滑动；切换时通知Handler（what = 页序号 + 1）和选中监听
 */
public class MainNavigateTabViewPager extends ViewPager {

    public interface OnFragmentSelectedListener {
        void onFramentSelected(Fragment fragment);
    }

    private Handler mHandler;
    private OnFragmentSelectedListener mOnFragmentSelectedListener;

    public MainNavigateTabViewPager(Context context) {
        this(context, null);
    }

    public MainNavigateTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSelected(position);
            }
        });
    }

    private void onSelected(int position) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(position + 1);
        }
        if (mOnFragmentSelectedListener != null) {
            mOnFragmentSelectedListener.onFramentSelected(getFragment(position));
        }
    }

    public Fragment getFragment(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof MainNavigateTabFragmentAdapter && position >= 0 && position < adapter.getCount()) {
            return ((MainNavigateTabFragmentAdapter) adapter).getItem(position);
        }
        return null;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setOnFragmentSelectedListener(OnFragmentSelectedListener listener) {
        mOnFragmentSelectedListener = listener;
    }

    /** 定位成功后告知各tab页 */
    public void onLocationGpsSucceed(Double latitude, Double longitude) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = getFragment(i);
            if (fragment instanceof MenuFragment) {
                ((MenuFragment) fragment).onLocationGpsSucceed(latitude, longitude);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
