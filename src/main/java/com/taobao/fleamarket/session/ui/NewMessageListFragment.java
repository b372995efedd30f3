/*
 * Shows the message tab as a centered TextView reading "消息" alone, or with a login prompt while
 * mNeedGuide is set; setNeedGuide redraws at once.
 */
package com.taobao.fleamarket.session.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.fleamarket.home.menu.MenuFragment;

/**
 * 消息tab：会话列表；首次安装且未登录时显示登录引导
 */
public class NewMessageListFragment extends MenuFragment {

    private boolean mNeedGuide;
    private TextView mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContent = new TextView(inflater.getContext());
        mContent.setGravity(Gravity.CENTER);
        update();
        return mContent;
    }

    private void update() {
        // setNeedGuide may come before onCreateView; the flag is kept and shown when the view is
        // made.
        if (mContent != null) {
            mContent.setText(mNeedGuide ? "消息\n登录后查看消息" : "消息");
        }
    }

    public void setNeedGuide(boolean needGuide) {
        mNeedGuide = needGuide;
        update();
    }
}
