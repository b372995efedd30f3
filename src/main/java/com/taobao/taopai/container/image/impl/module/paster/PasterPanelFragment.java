/*
 * Sticker-picking panel: a paged grid of stickers above a strip of sticker groups, both filled
 * from the one list that PasterGroupLoader returns. onCreate builds the PluginCompat used to close
 * the panel, so it must run before the close or sticker-click handlers fire. onViewCreated wires
 * the views and then starts the load. On success the same groups list backs both the pager and the
 * strip, so a page index equals a group index. Choosing a group moves the pager and turning a page
 * highlights the group, which keeps the two in step. Tapping a sticker hands it to the module's
 * PasterModuleGroup and closes the panel.
 */
package com.taobao.taopai.container.image.impl.module.paster;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.edit.adapter.PasterPagerAdapter;
import com.taobao.taopai.business.image.edit.adapter.StickerGroupAdapter;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.image.edit.entities.PasterGroup;
import com.taobao.taopai.business.image.util.PasterGroupLoader;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.container.plugin.PluginCompat;

import java.util.List;

public class PasterPanelFragment extends CustomFragment<PasterPanelModule> {
    /**
     * Null until the loader reports success, because it is built from the loaded groups.
     */
    private PasterPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private RecyclerView mRecyclerView;
    private StickerGroupAdapter mGroupAdapter;
    private PluginCompat mPluginCompat;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPluginCompat = new PluginCompat(getModule().getEditorSession());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_paster_panel, null);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel through PluginCompat with the "Paster" key, the same key the
                // sticker-click path uses.
                mPluginCompat.closePanelModule("Paster");
            }
        });

        mViewPager = (ViewPager) view.findViewById(R.id.paster_viewpager);
        mViewPager.addOnPageChangeListener(onPageChangeListener);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.sticker_group);
        mRecyclerView.setHasFixedSize(true);

        mGroupAdapter = new StickerGroupAdapter(getContext());
        mGroupAdapter.setOnGroupSelectedListener(onGroupSelectedListener);
        mRecyclerView.setAdapter(mGroupAdapter);

        PasterGroupLoader pasterGroupLoader = PasterGroupLoader.getInstance(getActivity().getApplicationContext(), getModule().getTaopaiParams());
        // Only the paster material types configured in the Pissarro config are requested.
        pasterGroupLoader.loadPasters(Pissarro.getInstance().getConfig().getPasterMaterialTypes(), new PasterGroupLoader.OnPasterLoaderListener() {
            @Override
            public void onLoaderSuccess(final List<PasterGroup> groups) {
                mAdapter = new PasterPagerAdapter(getContext(), groups);
                mViewPager.setAdapter(mAdapter);
                mAdapter.setOnPasterClickListener(new PasterPagerAdapter.OnPasterClickListener() {

                    @Override
                    public void onPasterClick(Paster paster) {
                        // Adds the sticker through the module group read at click time, then
                        // closes the panel, so each tap both places a sticker and dismisses the
                        // picker.
                        getModule().getPasterModuleGroup().addPaster(paster);
                        mPluginCompat.closePanelModule("Paster");
                    }
                });
                // Gets the same list as the pager, so strip item n and page n show the same group.
                mGroupAdapter.setGroups(groups);
            }

            @Override
            public void onLoaderFail(String message) {
            }
        });
    }

    /**
     * Strip to pager: selecting group n shows page n.
     */
    StickerGroupAdapter.OnGroupSelectedListener onGroupSelectedListener = new StickerGroupAdapter.OnGroupSelectedListener() {
        @Override
        public void onGroupSelected(int position) {
            mViewPager.setCurrentItem(position);
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Pager to strip: highlights the group of whichever page is shown, including pages
            // reached by swiping.
            mGroupAdapter.setSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
