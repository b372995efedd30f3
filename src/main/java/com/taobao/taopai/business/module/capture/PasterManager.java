/*
 * Shows the paster panel container and hides it when the container is tapped, then tells an
 * optional WindowDismissListener. open builds the PasterWindow on its first call only and records
 * an entry event. It then asks the category directory to load, so every open can fetch again.
 */
package com.taobao.taopai.business.module.capture;

import android.view.View;

import com.taobao.taopai.business.beautyfilter.WindowDismissListener;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.ut.RecordPageTracker;

public class PasterManager implements View.OnClickListener {

    private static final String TAG = "Paster";
    private WindowDismissListener dismissListener;
    private final View container;
    private final CatalogNavigation navigation;

    private TaopaiParams params;
    private PasterWindow pasterWindow;

    public PasterManager(View container,CatalogNavigation navigation,TaopaiParams params) {
        this.container = container;
        this.params = params;
        this.navigation = navigation;

        container.getContext();
        container.setOnClickListener(this);

    }


    private void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void open() {
        if(pasterWindow == null){
            pasterWindow = new PasterWindow(container,params,navigation);
        }

        RecordPageTracker.TRACKER.trackEmojiEntry(params);

        navigation.getCategoryDirectory().loadContent();
        show();
    }

    public void setDismissListener(WindowDismissListener listener) {
        this.dismissListener = listener;
    }

    public void destroy() {
    }

    @Override
    public void onClick(View view) {
        // INVISIBLE, unlike GONE, keeps the panel's layout space.
        container.setVisibility(View.INVISIBLE);
        if(dismissListener != null){
            dismissListener.windowDismiss();
        }
    }


}
