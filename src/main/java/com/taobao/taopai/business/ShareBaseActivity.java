/*
 * Base activity for the share screens. In onCreate it applies the theme carried by the launching
 * intent, except when the instance is also a BaseActivity. It offers toolbar setup in which the
 * navigation button calls finish(). It also manages a single loading view that is created on first
 * use, shown with an optional message, and dismissed on back press or on request. A page callback
 * can be stored in the public jsCallback field.
 */
package com.taobao.taopai.business;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.bizrouter.BaseControllerActivity;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.view.share.LoadingView;

import java.util.Map;

/**
 * 分享模块基础类
 */
public class ShareBaseActivity extends BaseControllerActivity {

    /**
     * Callback for a page: one method receives a map of string query parameters and the other
     * signals a back action.
     */
    public interface JsFinishedCallback{
        void jsFinished(Map<String, String> queryParams);
        void jsBack();
    }

    protected boolean supported;

    private LoadingView mLoadingView;

    public JsFinishedCallback jsCallback;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so a loading view left open does not outlast the
        // activity being closed.
        dismissProgress();
    }

    /**
     * 工具条初始化
     *
     * @param resToolbarId
     */
    protected Toolbar initToolbar(int resToolbarId, int resTitleId) {
        Toolbar mToolbar = (Toolbar) findViewById(resToolbarId);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        // The up arrow calls finish() directly rather than going through onBackPressed, so it does
        // not dismiss the loading view.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return mToolbar;
    }

    protected Toolbar initToolbar(int resToolbarId, int resTitleId, String title) {
        Toolbar mToolbar = (Toolbar) findViewById(resToolbarId);
        // resTitleId must name a TextView in the layout already set on this activity; otherwise
        // the cast or setText fails before the toolbar is set up.
        TextView actTitle = (TextView)findViewById(resTitleId);
        actTitle.setText(title);
        setSupportActionBar(mToolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return mToolbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            int theme = TaopaiParams.getTheme(intent);
            // The theme is read from the intent but applied only when this instance is not a
            // BaseActivity.
            if (!(this instanceof BaseActivity)) {
                setTheme(theme);
            }
        }
    }

    @Deprecated
    public void showProgress() {
        showProgress(R.string.taopai_recorder_loading);
    }

    @Deprecated
    public void showProgress(@StringRes int resId) {
        // Returns without creating or showing anything once the activity is finishing or
        // destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Created on first use and kept for later calls, so repeated calls reuse one LoadingView.
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(this);
        }
        mLoadingView.show();
        String msg = getString(resId);
        // An empty string resource shows the loading view without a message.
        if (!TextUtils.isEmpty(msg)) {
            mLoadingView.showMessage(msg);
        }
    }

    public void dismissProgress() {
        if (mLoadingView != null) {
            try {
                // Any Throwable from dismiss is swallowed, so this method can be called at any
                // point, even when nothing was shown. mLoadingView is not cleared, so the next
                // showProgress reuses the same view.
                mLoadingView.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }
}
