/*
 * Controls the paster panel: tabs and a ViewPager fed by PasterPagerAdapter, plus a spinner, an
 * error block and a toast that show the category directory's load state. The constructor registers
 * this object as a property callback on the category directory, so each change runs refreshState
 * again. The retry view reloads the categories, and tapping the empty image clears the selection
 * and any pending load through navigation.reset.
 */
package com.taobao.taopai.business.module.capture;

import android.databinding.Observable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.dlc.CategoryDirectory;

public class PasterWindow extends Observable.OnPropertyChangedCallback implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private PasterPagerAdapter pagerAdapter;

    private final CatalogNavigation navigation;

    private View errorFlow;
    private ProgressBar progressBar;
    private ImageView emptyView;
    private View retryView;

    public PasterWindow(View view, TaopaiParams params, CatalogNavigation navigation) {
        this.navigation = navigation;

        navigation.getCategoryDirectory().addOnPropertyChangedCallback(this);

        tabLayout = (TabLayout) view.findViewById(R.id.tp_tab);
        viewPager = (ViewPager) view.findViewById(R.id.tp_vp_paster);

        emptyView = view.findViewById(R.id.tp_paster_none);
        emptyView.setOnClickListener(this);

        pagerAdapter = new PasterPagerAdapter(params, navigation);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        errorFlow = view.findViewById(R.id.tp_fl_error_flow);
        progressBar = view.findViewById(R.id.tp_vp_pb);
        retryView = view.findViewById(R.id.tp_record_retry);
        retryView.setOnClickListener(this);

        // First sync of the views; the callback reports only later changes.
        refreshState();
    }

    private void refreshState() {
        final CategoryDirectory dir = navigation.getCategoryDirectory();
        final boolean error = dir.hasError();
        errorFlow.setVisibility(error ? View.VISIBLE : View.GONE);
        final boolean loaded = error || dir.hasContent();
        progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);

        // The toast shows on every refresh while the error lasts, so each property change in the
        // error state shows it again.
        if (error) {
            ToastUtil.showToast(errorFlow.getContext(), R.string.taopai_download_failure);
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tp_record_retry) {
            navigation.getCategoryDirectory().loadContent();
        } else if (id == R.id.tp_paster_none) {
            navigation.reset();
        }
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        refreshState();
    }

}
