/*
 * Shows the sticker panel: a strip of group tabs in a RecyclerView above a ViewPager with one page
 * per group, and the two follow each other both ways. Groups are loaded by PasterGroupLoader when
 * the view is created. When loading succeeds, the same group list feeds both the pager adapter and
 * the group adapter, so page i belongs to group i. Listener setters only take effect if they are
 * called before the view is created, or for the sticker click listener, before loading finishes.
 */
package com.taobao.taopai.business.image.edit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.edit.adapter.PasterPagerAdapter;
import com.taobao.taopai.business.image.edit.adapter.StickerGroupAdapter;
import com.taobao.taopai.business.image.edit.entities.PasterGroup;
import com.taobao.taopai.business.image.util.PasterGroupLoader;

import java.util.List;

public class BottomPasterFragment extends BaseFragment implements ViewPager.OnPageChangeListener, StickerGroupAdapter.OnGroupSelectedListener {

    private View.OnClickListener mOnCloseClickListener;

    private RecyclerView mRecyclerView;
    private ViewPager mViewPager;
    private PasterPagerAdapter mAdapter;
    private PasterPagerAdapter.OnPasterClickListener mOnPasterClickListener;

    private StickerGroupAdapter mGroupAdapter;
    private TaopaiParams params;

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_bottom_paster_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set by the parent bar through setArguments; it is passed to the loader below.
        params = (TaopaiParams) getArguments().getSerializable("pissaro_taopai_param");
        view.findViewById(R.id.close).setOnClickListener(mOnCloseClickListener);

        mViewPager = (ViewPager) view.findViewById(R.id.paster_viewpager);
        mViewPager.addOnPageChangeListener(this);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.sticker_group);

        // The group strip's own size does not change when its contents change.
        mRecyclerView.setHasFixedSize(true);

        mGroupAdapter = new StickerGroupAdapter(getContext());
        mGroupAdapter.setOnGroupSelectedListener(this);
        mRecyclerView.setAdapter(mGroupAdapter);


        // Uses the application context so the loader does not hold on to the activity. The paster
        // click listener is read when the success callback runs.
        PasterGroupLoader.getInstance(getActivity().getApplicationContext(), params)
                .loadPasters(Pissarro.getInstance().getConfig().getPasterMaterialTypes(), new PasterGroupLoader.OnPasterLoaderListener() {
                    @Override
                    public void onLoaderSuccess(List<PasterGroup> pasterGroups) {
                        mAdapter = new PasterPagerAdapter(BottomPasterFragment.this.getContext(), pasterGroups);
                        mViewPager.setAdapter(mAdapter);
                        // The click listener is attached only to this newly created adapter, so a
                        // later setOnPasterClickListener call does not reach it.
                        mAdapter.setOnPasterClickListener(mOnPasterClickListener);

                        mGroupAdapter.setGroups(pasterGroups);
                    }

                    @Override
                    public void onLoaderFail(String errorResult) {

                    }
                });
    }

    /**
     * set click listener
     */
    public void setOnCloseClickListener(View.OnClickListener onClickListener) {
        mOnCloseClickListener = onClickListener;
    }

    /**
     * set sticker click listener
     */
    public void setOnPasterClickListener(PasterPagerAdapter.OnPasterClickListener onPasterClickListener) {
        mOnPasterClickListener = onPasterClickListener;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Highlights the group tab that matches the page the user swiped to.
        mGroupAdapter.setSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onGroupSelected(int group) {
        // Moves the pager to the tapped group; when the page changes, onPageSelected then updates
        // the group highlight.
        mViewPager.setCurrentItem(group);
    }
}
