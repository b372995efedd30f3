package com.taobao.fleamarket.home.dx;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.fleamarket.home.menu.MenuFragment;
import com.taobao.idlefish.protocol.preload.PPreload;
import com.taobao.idlefish.ui.bar.FishTitleBar;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 首页tab：标题栏和首页内容；首页画出后通知预加载模块，启动进入空闲阶段
 */
public class HomeFragment extends MenuFragment {

    private FishTitleBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mActionBar = new FishTitleBar(inflater.getContext());
        mActionBar.setTitle("闲鱼");
        root.addView(mActionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView content = new TextView(inflater.getContext());
        content.setGravity(Gravity.CENTER);
        content.setText("首页");
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (XModuleCenter.moduleReady(PPreload.class)) {
            XModuleCenter.moduleForProtocol(PPreload.class).shouldSendPreCreateOverSignal("home");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActionBar = null;
    }

    public FishTitleBar getActionBar() {
        return mActionBar;
    }
}
