/*
 * A base for tab fragments that show a list inside a shared parent layout and load their data
 * lazily. onCreateView inflates the parent FrameLayout and finds its RecyclerView, and init stores
 * the tab's data. bindingFragmentData, supplied by subclasses, runs when the fragment becomes
 * visible to the user.
 */
package com.taobao.taopai.business.music;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.taopai.business.R;

import java.io.Serializable;

public abstract class BaseFragment<T extends Serializable> extends Fragment {
    protected abstract void bindingFragmentData();
    protected RecyclerView recyclerView;
    public FrameLayout flContentParent;
    protected T tabInfo;
    protected boolean isViewLoaded = false;


    /**
     * tabInfo stays null until init is called.
     */
    protected void init( @NonNull T musicTabInfo) {
        this.tabInfo = musicTabInfo;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        flContentParent = (FrameLayout) inflater.inflate(R.layout.tp_parent_fragment,container,false);
        recyclerView = flContentParent.findViewById(R.id.rv_music);
        return flContentParent;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Binding is posted to a Handler on the calling thread's looper, so it runs after the
        // current visibility change finishes rather than inside it. This class never sets
        // isViewLoaded, so unless a subclass does, every switch to visible posts another bind.
        if(isVisibleToUser) {
            if( !isViewLoaded ) {
                new Handler()
                        .post(new Runnable() {
                                @Override
                                public void run() {
                                    bindingFragmentData();
                                }
                            } );

            }
        }
    }
}
