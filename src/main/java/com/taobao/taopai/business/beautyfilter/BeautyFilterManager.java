/*
 * Owns the panel view and its BeautyFilterWindow. The injected constructor registers this object
 * as the view's click listener and builds the window from the recorder model, filter manager and
 * params. show makes the panel visible and re-sends the current tab's exposure event. A click on
 * the panel view hides it, calls pauseFaceTracking and then resumeFaceTracking on the recorder
 * model, and notifies the optional dismiss listener.
 */
package com.taobao.taopai.business.beautyfilter;

import android.view.View;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.logging.Log;

import javax.inject.Inject;

/**
 * 美颜/滤镜/美型
 */

public class BeautyFilterManager implements View.OnClickListener {
    private static final String TAG = "BeautyFilterManager";
    private final View view;
    private final TaopaiParams params;
    private BeautyFilterWindow filterWindow;
    private WindowDismissListener dismissListener;
    private RecorderModel recorderModel;

    @Inject
    public BeautyFilterManager(View view,
                               TaopaiParams params,
                               RecorderModel recorderModel,
                               FilterManager filterManager) {
        this.recorderModel = recorderModel;
        this.view = view;
        this.params = params;

        view.setOnClickListener(this);
        Log.e(TAG, "showFilter: new BeautyFilterWindow");
        this.filterWindow = new BeautyFilterWindow(view, recorderModel, filterManager, params);
    }

    public void show() {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (filterWindow != null) {
            filterWindow.syncCurrentTab();
        }
    }

    public void setDismissListener(WindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onClick(View view) {
        // INVISIBLE hides the panel but keeps its layout space.
        this.view.setVisibility(View.INVISIBLE);

        recorderModel.pauseFaceTracking();
        recorderModel.resumeFaceTracking();

        // The listener is optional; when none is set, the hide happens without notice.
        if (dismissListener != null) {
            dismissListener.windowDismiss();
        }
    }
}
