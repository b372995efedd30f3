/*
 * Shows the checked images as a thumbnail strip, highlights one, and reports which image the user
 * taps. setCheckedList and setCheckedPosition may be called before the view exists: both values
 * are kept in fields and pushed into the adapter in onViewCreated. The adapter is created in
 * onAttach, so addItem, removeItem and notifyDataSetChanged do nothing before the fragment is
 * attached. A tapped position is mapped back to the MediaImage in this fragment's list and passed
 * to the OnCheckedChangeListener.
 */
package com.taobao.taopai.business.image.preview.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.fragment.BaseFragment;
import com.taobao.taopai.business.image.preview.adapter.BottomPreviewAdapter;
import com.taobao.taopai.business.image.preview.adapter.LinearItemDecoration;

import java.util.List;

public class CheckedBottomFragment extends BaseFragment {

    private OnCheckedChangeListener mOnCheckedChangeListener;
    private List<MediaImage> mCheckedImages;
    private RecyclerView mRecyclerView;
    /**
     * -1 means no thumbnail is highlighted until the host sets a position.
     */
    private int mCheckedPos = -1;
    private BottomPreviewAdapter mAdapter;

    public static CheckedBottomFragment newInstance() {
        return new CheckedBottomFragment();
    }

    public void addItem(MediaImage image) {
        if (mAdapter != null) {
            mAdapter.addImage(image);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_album_preview_bottom;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter exists before the view does, so the host can push data as soon as the
        // fragment is attached.
        mAdapter = new BottomPreviewAdapter(getActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // setHasFixedSize tells the list that item changes never change its own size. Inserts and
        // removals then skip re-measuring the RecyclerView.
        mRecyclerView.setHasFixedSize(true);

        final LinearItemDecoration itemDecoration = new LinearItemDecoration(getResources().getDimensionPixelSize(R.dimen.taopai_pissarro_horizontal_spacing),
                getResources().getDimensionPixelSize(R.dimen.taopai_pissarro_vertical_spacing));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // These calls replay the list and position stored before the view was created.
        mAdapter.setImages(mCheckedImages);
        mAdapter.setSelectedPosition(mCheckedPos);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The range check throws away NO_POSITION and positions left stale by a removal.
                if (mOnCheckedChangeListener != null && position >= 0 && position < mCheckedImages.size()) {
                    mOnCheckedChangeListener.onCheckedChange(mCheckedImages.get(position));
                }
            }
        });
    }

    //删除列表
    public void removeItem(MediaImage image) {
        if (mAdapter != null) {
            mAdapter.removeImage(image);
        }
    }

    //设置选中列表
    public void setCheckedList(List<MediaImage> checkedList) {
        // The adapter gets this same list object. So adapter adds and removes also change
        // mCheckedImages, and tap lookups stay in step with the strip.
        mCheckedImages = checkedList;
        if (mAdapter != null) {
            mAdapter.setImages(checkedList);
        }
    }

    //设置选中的position
    public void setCheckedPosition(int pos) {
        mCheckedPos = pos;
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(pos);
        }
        if (mRecyclerView != null) {
            // Scrolls the highlighted thumbnail into view. This is skipped while the view does not
            // exist yet.
            mRecyclerView.scrollToPosition(pos);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * The host implements this to learn which checked image the user tapped in the strip.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(MediaImage image);
    }
}
