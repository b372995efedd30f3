// Stand-in for AliWeex's page fragment (the Weex SDK can't be had; no Weex page renders here): a
// fragment placed in its host's container that keeps the page's url and initial data and gives the
// page an instance bound to the host, so modules and components can reach it.
package com.alibaba.aliweex.bundle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * newInstanceWithUrl builds the fragment by reflection, keeps the url, render url and init data as
 * arguments, copies the options, binds a WXSDKInstance to the activity and adds the fragment to
 * containerId under FRAGMENT_TAG.
 */
public class WeexPageFragment extends Fragment {
    public static final String FRAGMENT_TAG = "weex_page";
    public static final String ARG_URI = "arg_uri";
    public static final String ARG_RENDER_URI = "arg_render_uri";
    public static final String ARG_INIT_DATA = "arg_init_data";

    private WXSDKInstance mInstance;
    private WXRenderListenerAdapter mRenderListener;
    private final Map<String, Object> mOptions = new HashMap<>();

    public static Fragment newInstanceWithUrl(FragmentActivity activity, Class<? extends WeexPageFragment> clazz,
                                              String url, String renderUrl, Map<String, Object> options,
                                              String initData, int containerId) {
        WeexPageFragment fragment;
        try {
            fragment = clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        Bundle args = new Bundle();
        args.putString(ARG_URI, url);
        args.putString(ARG_RENDER_URI, renderUrl);
        args.putString(ARG_INIT_DATA, initData);
        fragment.setArguments(args);
        if (options != null) {
            fragment.mOptions.putAll(options);
        }
        fragment.mInstance = new WXSDKInstance(activity);
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
        return fragment;
    }

    public String getOriginalUrl() {
        return getArguments() == null ? null : getArguments().getString(ARG_URI);
    }

    public String getRenderUrl() {
        return getArguments() == null ? null : getArguments().getString(ARG_RENDER_URI);
    }

    public String getInitData() {
        return getArguments() == null ? null : getArguments().getString(ARG_INIT_DATA);
    }

    public WXSDKInstance getWXSDKInstance() {
        return mInstance;
    }

    public void setRenderListener(WXRenderListenerAdapter listener) {
        mRenderListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mInstance == null) {
            mInstance = new WXSDKInstance(getActivity());
        }
        FrameLayout root = new FrameLayout(inflater.getContext());
        // The listener hears only onViewCreated; nothing in this stub calls onRenderSuccess,
        // onRefreshSuccess or onException.
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(mInstance, root);
        }
        return root;
    }

    /**
     * What a page's host hears of its rendering.
     */
    public static class WXRenderListenerAdapter {
        public void onViewCreated(WXSDKInstance instance, View view) {
        }

        public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        }

        public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        }

        public void onException(WXSDKInstance instance, String errCode, String msg) {
        }
    }
}
