/*
 * Turns a toolbar inside the fragment's layout into the host activity's support action bar once
 * the view exists, then lets callers slide it out of view and back. onViewCreated runs
 * setupActionBar, which fills both fields, so the getters and the show and hide methods depend on
 * that step having run. Subclasses may return a different view id from getToolbarResId.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.util.Utils;

/**
 * 这个类使用Toolbar作为ActionBar
 */

public abstract class ActionBarFragment extends BaseFragment {
    private ActionBar mActionBar;
    private Toolbar mToolbar;

    /**
     * The host must be an AppCompatActivity, and the view must contain a Toolbar with the id from
     * getToolbarResId. The navigation icon is checked for null because the toolbar may have none
     * to tint.
     */
    private void setupActionBar(View view) {
        mToolbar = (Toolbar) view.findViewById(getToolbarResId());
        mToolbar.setTitleTextColor(getResources().getColor(R.color.taopai_pissarro_gray));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(mToolbar);
        mActionBar = activity.getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        ViewCompat.setElevation(mToolbar, 2);
        Drawable drawable = mToolbar.getNavigationIcon();
        if (drawable != null) {
            drawable.setColorFilter(getResources().getColor(R.color.taopai_pissarro_gray), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public ActionBar getActionBar() {
        return mActionBar;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public int getToolbarResId() {
        return R.id.toolbar;
    }

    /**
     * Moves the toolbar up by its own height plus the status bar height so that it clears the top
     * edge. For a 56 px toolbar and a 24 px status bar it ends at -80.
     */
    public void hideActionBar() {
        mToolbar.animate().translationY(-(mToolbar.getHeight() + Utils.getStatusBarHeight(getContext()))).start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar(view);
    }

    public void showActionBar() {
        mToolbar.animate().translationY(0).start();
    }
}
