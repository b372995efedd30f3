package com.taobao.fleamarket.home.menu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 个人中心tab。个人中心由Flutter页面绘制，Flutter引擎在此不可得：这里显示一个占位的"我的"页面
 */
public class IdlefishFlutterFragment extends MenuFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText("我的");
        return view;
    }
}
