/*
 * Assembles the tabbed panel inside a given content view. It finds the tab bar and pager, builds
 * the list of page types, and hands that list to a BeautyFilterAdapter. The filter type is always
 * included. Beauty and face types are added only when params report a face beautifier or reshaper,
 * and each included type makes its tab visible with its title. syncCurrentTab lets the owner
 * re-send the exposure event for the current page.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.view.NoGestureViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜，美颜，美型
 */

public class BeautyFilterWindow implements View.OnClickListener {
    private static final String TAG = "BeautyFilterWindow";
    private NoGestureViewPager viewPager;
    private BFTabBarLayout tabBarLayout;
    private final BeautyFilterAdapter adapter;

    private List<BeautyFilterType> types = new ArrayList<>();

    public BeautyFilterWindow(View contentView, RecorderModel recorderModel,
                              FilterManager filterManager, TaopaiParams params) {
        // Runs first because every later step uses tabBarLayout or viewPager.
        initView(contentView);

        adapter = new BeautyFilterAdapter(recorderModel, recorderModel.getFaceTemplateManager(),
            filterManager, params);

        BeautyFilterType filter = new BeautyFilterType();
        BeautyFilterType beauty = new BeautyFilterType();
        BeautyFilterType facetype = new BeautyFilterType();

        Context context = contentView.getContext();
        filter.name = context.getResources().getString(R.string.taopai_edit_filter);
        filter.type = "filter";
        beauty.name = context.getResources().getString(R.string.taopai_edit_beauty);
        beauty.type = "beauty";
        facetype.name = context.getResources().getString(R.string.taopai_edit_facetype);
        facetype.type = "face";

        // The order of types sets page positions: filter is always 0, and the rest depend on which
        // optional types are present, e.g. a reshaper without a beautifier gives [filter, face].
        types.add(filter);
        tabBarLayout.setTabOne(filter.name); // 滤镜Tab固定显示

        if (params.hasFaceBeautifier()) {
            types.add(beauty);
            tabBarLayout.setTabTwo(beauty.name);
        }
        if (params.hasFaceReshaper()) {
            types.add(facetype);
            tabBarLayout.setTabThree(facetype.name);
        }

        // Linking the tab bar before setAdapter marks tab one selected right away.
        tabBarLayout.setViewPager(viewPager);
        adapter.setTypes(types);
        // A limit equal to the page count keeps every built page alive, so switching tabs destroys
        // none.
        viewPager.setOffscreenPageLimit(types.size());
        viewPager.setAdapter(adapter);
    }

    public void syncCurrentTab() {
        if ((adapter != null) && (viewPager != null)) {
            adapter.trackTabSelected(viewPager.getCurrentItem());
        }
    }

    private void initView(View contentView) {
        tabBarLayout = (BFTabBarLayout) contentView.findViewById(R.id.tp_beauty_tab);
        viewPager = (NoGestureViewPager) contentView.findViewById(R.id.tp_beauty_page);
    }

    @Override
    public void onClick(View view) {
    }
}
