package com.taobao.taopai.business.edit;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TPEditFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel to pageTitles: index i holds the fragment whose title is pageTitles[i].
     */
    private final ArrayList<TPEditFeatureBaseFragment> fragments;
    private final ArrayList<String>pageTitles;
    private int pendingFirstInPosition;

    public TPEditFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
        pageTitles = new ArrayList<>();
        pendingFirstInPosition=-1;
    }

    public void setPendingFirstInPosition(int position){
        pendingFirstInPosition=position;
    }

    /**
     * Pager adapter for the editor tabs. It keeps fragments and titles in two parallel lists,
     * filled in order by addFragment. A pending position, set before the pager requests items,
     * flags the fragment handed out at that position with setFirstInFlag(true), which suppresses
     * its first visibility tracking. The flag is used once, then reset to -1.
     */
    public void addFragment(TPEditFeatureBaseFragment feature,String pageTitle){
        // A null fragment is dropped together with its title, so both lists stay aligned.
        if(feature == null) return;
        fragments.add(feature);
        pageTitles.add(pageTitle);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        TPEditFeatureBaseFragment fragment = fragments.get(position);
        // The pending mark is used once, then cleared so later getItem calls for the same position
        // don't set it again.
        if(position == pendingFirstInPosition){
            fragment.setFirstInFlag(true);
            pendingFirstInPosition=-1;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    public ArrayList<TPEditFeatureBaseFragment> getFragments() {
        // Returns the live list itself, not a copy.
        return fragments;
    }
}
