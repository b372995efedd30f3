/*
 * Pager adapter that builds one FilterPageContentView per entry in types and sends exposure
 * tracking when the primary page changes. instantiateItem creates a page, adds its view to the
 * container and records it both in pageContentViews and by position. destroyItem removes the
 * page's view and its pageContentViews entry. setPrimaryItem calls trackTabSelected only when the
 * position differs from the last one seen. trackTabSelected sends the event for position 0, 1 or
 * 2, and for position 0 also calls initFilterScrollTracking on that page if it has been built.
 */
package com.taobao.taopai.business.beautyfilter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.ut.RecordPageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美颜/滤镜/美型 PagerAdapter
 */

public class BeautyFilterAdapter extends PagerAdapter {
    private final RecorderModel recorderModel;
    private final FaceTemplateManager faceTemplateManager;
    private final FilterManager filterManager;
    /**
     * Passed to every page and to every tracking call.
     */
    private TaopaiParams params;

    private List<FilterPageContentView> pageContentViews = new ArrayList<>();
    private List<BeautyFilterType> types = new ArrayList<>();

    public BeautyFilterAdapter(RecorderModel recorderModel,
                               FaceTemplateManager faceTemplateManager,
                               FilterManager filterManager,
                               TaopaiParams params) {
        this.recorderModel = recorderModel;
        this.faceTemplateManager = faceTemplateManager;
        this.filterManager = filterManager;
        this.params = params;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list change getCount;
     * call it before the adapter is set on a pager.
     */
    public void setTypes(List<BeautyFilterType> types) {
        this.types = types;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero pages.
        if (types == null) {
            return 0;
        }
        return types.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (types != null) {
            return types.get(position).name;
        }
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page receives the whole types list together with its position, not just its own
        // type.
        FilterPageContentView contentView = new FilterPageContentView(container, position, recorderModel, types, faceTemplateManager, filterManager, params);
        container.addView(contentView.view);
        pageContentViews.add(contentView);
        pageViewsByPosition.put(position, contentView);
        return contentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page object matches only its own root view.
        return object instanceof FilterPageContentView && ((FilterPageContentView) object).view == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((FilterPageContentView) object).view);
        pageContentViews.remove(object);
    }

    /**
     * Starts at -1, so the first setPrimaryItem call with any valid position sends an event.
     */
    private int tabPosition = -1;
    private Map<Integer, FilterPageContentView> pageViewsByPosition = new HashMap<>();

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager may call this several times for the same page; the check sends one event per
        // change, e.g. 0, 0, 1 tracks 0 once and then 1.
        if (tabPosition != position) {
            trackTabSelected(position);
        }
        tabPosition = position;
    }

    /**
     * Public so BeautyFilterWindow.syncCurrentTab can re-send the event for the current page
     * without the change check; positions above 2 send nothing.
     */
    public void trackTabSelected(int position) {
        // 滤镜UT埋点
        if (position == 0) {
            RecordPageTracker.TRACKER.trackFilterExposure(params);
            FilterPageContentView filterPage = pageViewsByPosition.get(position);
            if (filterPage != null) {
                filterPage.initFilterScrollTracking();
            }
        } else if (position == 1) {
            // 美颜UT埋点
            RecordPageTracker.TRACKER.trackBeautyExposure(params);
        } else if (position == 2) {
            // 美型UT埋点
            RecordPageTracker.TRACKER.trackFaceBeautyExposure(params);
        }
    }
}
