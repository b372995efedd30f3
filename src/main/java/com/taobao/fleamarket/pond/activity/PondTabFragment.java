/*
 * Shows the pond tab as a centered TextView reading "鱼塘" and the current page url, starting from
 * DEFAULT_URL. reloadWeex redraws the same url, and replaceWeex switches to a new one first.
 */
package com.taobao.fleamarket.pond.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.fleamarket.home.menu.MenuFragment;

/**
 * 鱼塘tab。页面本由Weex绘制，Weex在此不可得：显示页面地址，reload/replace换页面地址并重绘
 */
public class PondTabFragment extends MenuFragment {

    public static final String DEFAULT_URL = "fleamarket://show_fishpond";

    private String mUrl = DEFAULT_URL;
    private TextView mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = new TextView(inflater.getContext());
        mContent.setGravity(Gravity.CENTER);
        render();
        return mContent;
    }

    private void render() {
        // Before onCreateView the view is null, so a url set early is shown once the view is made.
        if (mContent != null) {
            mContent.setText("鱼塘\n" + mUrl);
        }
    }

    public void reloadWeex() {
        render();
    }

    public void replaceWeex(String url) {
        // A null or empty url keeps the current one.
        if (url != null && url.length() > 0) {
            mUrl = url;
        }
        render();
    }

    public String getUrl() {
        return mUrl;
    }
}
