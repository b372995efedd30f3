/*
 * One ViewPager page: a RecyclerView of pasters from a StyleContentDirectory, with a spinner and
 * an error view that follow the directory's load state. The directory callback and the
 * RecyclerView adapter are in place only while the page view is attached to a window, and both are
 * removed on detach. Both the retry button and requestMaterial call loadContent on the directory.
 */
package com.taobao.taopai.business.module.capture;

import android.databinding.Observable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.dlc.StyleContentDirectory;

public class PasterPageContentView implements View.OnClickListener {

    private static final String TAG = "PasterPageContentView";

    public final View view;
    private final PasterItemAdapter adapter;
    private final RecyclerView recyclerView;
    private final View errorView;
    private final StyleContentDirectory directory;
    private ProgressBar mProgressBar;

    /**
     * Any property id triggers a full refresh; changes are not filtered.
     */
    private final Observable.OnPropertyChangedCallback onPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            updateState();
        }
    };

    public PasterPageContentView(final View view, TaopaiParams params, final StyleContentDirectory directory, final CatalogNavigation nav) {
        this.view = view;
        this.directory = directory;

        // While the page is attached, any property change on the directory updates the spinner and error view.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                directory.addOnPropertyChangedCallback(onPropertyChanged);
                // Puts back the adapter removed on detach; updateState picks up changes that
                // happened while detached.
                recyclerView.setAdapter(adapter);
                updateState();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                directory.removeOnPropertyChangedCallback(onPropertyChanged);
                // detaches the adapter, which then drops its callback on the directory's list
                recyclerView.setAdapter(null);
            }
        });

        recyclerView = view.findViewById(R.id.paster_content);
        recyclerView.setItemAnimator(null);
        adapter = new PasterItemAdapter(nav, directory,params);
        // Also set here, because the attach listener fires only on later attach events.
        recyclerView.setAdapter(adapter);

        errorView = view.findViewById(R.id.paster_error);

        view.findViewById(R.id.tp_paster_retry).setOnClickListener(this);
        mProgressBar = view.findViewById(R.id.paster_progressbar);

        // Covers a view that is already attached when the page is built, for which
        // onViewAttachedToWindow would not fire.
        if (ViewCompat.isAttachedToWindow(view)) {
            directory.addOnPropertyChangedCallback(onPropertyChanged);
        }
        updateState();
    }

    /**
     * The spinner shows only while there is neither an error nor content, since an error counts as
     * finished. Loading shows the spinner, content shows only the list, and an error shows the
     * error view without the spinner.
     */
    private void updateState() {
        final boolean error = directory.hasError();
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        final boolean loaded = error || directory.hasContent();
        mProgressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }

    public static PasterPageContentView create(ViewGroup parent, TaopaiParams params, final StyleContentDirectory directory, CatalogNavigation nav) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taopai_paster_content, parent, false);
        return new PasterPageContentView(view, params, directory, nav);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.tp_paster_retry) {
            directory.loadContent();
        }
    }

    public void requestMaterial() {
        directory.loadContent();
    }
}
