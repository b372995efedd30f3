/*
 * Horizontal, snapping strip for choosing between a picture mode and a video mode. init must run
 * before any other call: it creates the layout manager, attaches the snap helper with this view as
 * its callback, fills the adapter and scrolls toward the mode named by ext. A tap goes to
 * onRecordModeClicked, which smooth-scrolls the tapped view by the snap helper's distance.
 * Selection changes only when the snap helper reports a view through onTargetViewFind, which
 * updates the adapter's selected tag and notifies the listener. setNextRecordMode and
 * setPreRecordMode reuse the tap path on a neighbouring item.
 */
package com.taobao.taopai.business.degrade.record;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.taopai.business.R;

import java.util.ArrayList;
import java.util.List;

public class RecordModeSelector extends RecyclerView implements CustomSnapHelper.SnapHelperCallback, RecordModeSelectorAdapter.DDRecordModeClickListener {
    private RecordModeSelectorAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private CustomSnapHelper mSnapHelper;

    private ModeSelectorListener mListener;

    /**
     * When true, init keeps only the mode equal to ext, and the next and previous methods do
     * nothing.
     */
    private boolean mHideOthers;

    /**
     * These two arrays are parallel: index i pairs a mode key, which becomes the item's view tag,
     * with its label resource. Their order is also the on-screen order.
     */
    private static final String[] MODE_IDS = { "record_mode_pic", "record_mode_video" };
    private static final int[] MODE_NAME_RESIDS = { R.string.taopai_pissarro_mode_pic, R.string.taopai_pissarro_mode_video };

    public RecordModeSelector(Context context) {
        super(context);
    }

    public RecordModeSelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ModeSelectorListener listener, String ext, boolean hideOthers) {
        mListener = listener;
        mHideOthers = hideOthers;
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);

        mSnapHelper = new CustomSnapHelper();
        mSnapHelper.setCallback(this);
        mSnapHelper.attachToRecyclerView(this);


        List<RecordMode> modes = new ArrayList<>();

        for (int i = 0; i < MODE_IDS.length; ++i) {
            // With hideOthers set and ext matching no key, the list ends up empty, so only the two
            // spacer items are shown.
            if (mHideOthers && !MODE_IDS[i].equals(ext)) {
                continue;
            }

            RecordMode rm = new RecordMode();
            rm.modeKey = MODE_IDS[i];
            rm.modeLabel = getContext().getString(MODE_NAME_RESIDS[i]);
            modes.add(rm);
        }

        mAdapter = new RecordModeSelectorAdapter(getContext(), modes, this);
        mAdapter.setSelectedTag(ext);
        setAdapter(mAdapter);

        // An unknown ext gives MODE_IDS.length, which fails the upper bound, so no scroll happens.
        // Index 0 needs no offset. For "record_mode_video", index 1 gives an offset of minus one
        // item width, which shifts the list left by one item.
        int defaultSelectIndex = getRecordModeIndex(ext);
        if (defaultSelectIndex > 0 && defaultSelectIndex < MODE_IDS.length) {
            mLayoutManager.scrollToPositionWithOffset(0, -defaultSelectIndex * getContext().getResources().getDimensionPixelSize(R.dimen.taopai_record_mode_width));
        }
    }

    /**
     * This is a linear search. It returns MODE_IDS.length when ext is null or not found, so
     * callers must range-check the result.
     */
    private int getRecordModeIndex(String ext) {
        int i = 0;
        for (; i < MODE_IDS.length; ++i) {
            if (MODE_IDS[i].equals(ext)) {
                break;
            }
        }
        return i;
    }

    /**
     * One is added to skip the leading spacer at adapter position 0, and the found view is then
     * handled as if it were tapped. Indexes that step past either end are ignored.
     */
    private void setRecordModeByIndex(int mode) {
        if (mode < 0 || mode >= MODE_IDS.length) {
            return;
        }

        View v = mLayoutManager.findViewByPosition(mode + 1);
        onRecordModeClicked(v);
    }

    @Override
    public void onRecordModeClicked(View view) {
        // The view is only scrolled here; the selected tag is changed in onTargetViewFind.
        int[] snapDistance = mSnapHelper.calculateDistanceToFinalSnap(mLayoutManager, view);
        if (snapDistance != null) {
            smoothScrollBy(snapDistance[0], 0);
        }
    }

    @Override
    public void onTargetViewFind(View child) {
        // Spacer views never get a tag, so they are ignored. Re-finding the mode that is already
        // selected is also ignored, so the listener fires once per change.
        if (child == null || child.getTag() == null) {
            return;
        }

        String tag = (String) child.getTag();
        if (tag.equals(mAdapter.getSelectedTag())) {
            return;
        }

        mAdapter.setSelectedTag(tag);
        // A full rebind makes every item recolor against the new selected tag.
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onModeSelected(tag);
        }
    }

    public void setNextRecordMode() {
        if (mHideOthers) {
            return;
        }

        String tag = mAdapter.getSelectedTag();
        // From the last mode the index becomes MODE_IDS.length, which setRecordModeByIndex
        // rejects, so nothing moves.
        setRecordModeByIndex(getRecordModeIndex(tag)+1);
    }

    public void setPreRecordMode() {
        if (mHideOthers) {
            return;
        }

        String tag = mAdapter.getSelectedTag();
        setRecordModeByIndex(getRecordModeIndex(tag)-1);
    }

    interface ModeSelectorListener {
        public void onModeSelected(String mode);
    }
}
