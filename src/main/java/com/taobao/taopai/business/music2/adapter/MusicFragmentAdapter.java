/*
 * Backs a pager on the music selection page with a plain list of fragments. Page positions follow
 * the order of addFragment calls, and the page count is the list size.
 */
package com.taobao.taopai.business.music2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ******************************************
 * Package Name:com.taobao.taopai.business.music2.adapter
 * <p>
 * 选择音乐页面的 FragmentPagerAdapter
 * <p>
 * *******************************************
 */

public class MusicFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();
    public MusicFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Appends to the end, so the first fragment added becomes page 0, the next page 1, and so on.
     */
    public void addFragment(Fragment fragment){
        mFragments.add(fragment);
    }
    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside 0 to getCount()-1 throws from List.get.
        return mFragments.get(position);
    }
}
