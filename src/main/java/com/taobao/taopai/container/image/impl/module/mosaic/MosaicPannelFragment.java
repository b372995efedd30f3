/*
 * Shows the mosaic tool panel, with cancel, confirm and undo buttons and a brush size selector,
 * and forwards each action to the overlay through the module group. While the panel's view exists,
 * the image pager is locked and the overlay is unlocked for drawing. Detaching the panel locks the
 * overlay again.
 */
package com.taobao.taopai.container.image.impl.module.mosaic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.view.MosaicSizeView;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;

public class MosaicPannelFragment extends CustomFragment<MosaicPannelModule>{

    private PluginCompat mPluginCompat;
    private MosaicSizeView mosaicSizeView;
    /**
     * Stroke widths indexed by selector position: positions 0 to 2 map to 48, 68 and 88, and any
     * higher position is ignored.
     */
    private int[] mPaintSize =  new int[]{48, 68, 88};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_mosaic_panel, null);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        getModule().getModuleGroup().setLockedDelayed(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.confirm).setOnClickListener(clickListener);
        view.findViewById(R.id.undo).setOnClickListener(clickListener);
        mosaicSizeView = view.findViewById(R.id.size_selector);
        mosaicSizeView.setOnCheckChangedListener(new MosaicSizeView.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(int position) {
                if( position < mPaintSize.length ) {
                    getModule().getModuleGroup().setStrokeWidth(mPaintSize[position]);
                }
            }
        });
        // Created here, so the click listener can use it only after the view exists.
        mPluginCompat = new PluginCompat(getModule().getEditorSession());
        mPluginCompat.setViewPagerLocked(true);
        // Delayed, so an overlay that has not registered yet still receives the unlock.
        getModule().getModuleGroup().setLockedDelayed(false);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel) {
                // Cancel first calls resetCurrent on the overlay, then does what confirm does:
                // unlock the pager and close the panel by name.
                getModule().getModuleGroup().resetCurrent();
                mPluginCompat.setViewPagerLocked(false);
                mPluginCompat.closePanelModule("Mosaic");
            } else if (id == R.id.confirm) {
                mPluginCompat.setViewPagerLocked(false);
                mPluginCompat.closePanelModule("Mosaic");
            } else if (id == R.id.undo) {
                getModule().getModuleGroup().undo();
            }
        }
    };

}
