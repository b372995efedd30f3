/*
 * Shows media as a RecyclerView grid, with a text shown when there is nothing to show. On view
 * creation it builds a MediaImageAdapter, hands it the listeners stored so far, and starts
 * ImageCursorHelper with the fragment's arguments; the helper calls back onLoadFinished with the
 * images. restart reloads with a new album bundle. The public accessors delegate to the adapter
 * and the helper, so they work only after the view has been created.
 */
package com.taobao.taopai.business.image.album.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.album.adapter.MediaImageAdapter;
import com.taobao.taopai.business.image.album.loader.ImageCursorHelper;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.fragment.BaseFragment;
import com.taobao.taopai.business.image.edit.view.GridItemDecoration;
import com.taobao.taopai.business.util.OrangeUtil;

import java.util.List;

public class ImageGridFragment extends BaseFragment implements ImageCursorHelper.LoaderCallback {
    private ImageCursorHelper mImageCursorHelper;

    private MediaImageAdapter mMediaImageAdapter;
    private RecyclerView mRecyclerView;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private MediaImageAdapter.OnCheckedChangeListener mOnCheckedChangeListener;
    private TextView mNoImageView;

    public List<MediaImage> getAll() {
        return mMediaImageAdapter.getAll();
    }

    public List<MediaImage> getChecked() {
        return mMediaImageAdapter.getChecked();
    }

    public MediaImage getItem(int position) {
        return mMediaImageAdapter.getItem(position);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.taopai_image_grid_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImageCursorHelper.destory();
    }

    @Override
    public void onLoadFinished(List<MediaImage> images) {
        // An empty result hides the grid and shows the no-image text, but leaves the adapter's old
        // data in place. A non-empty one replaces the data and scrolls back to the top.
        if (images.size() > 0) {
            mMediaImageAdapter.setData(images);
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoImageView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.grid);
        mNoImageView = view.findViewById(R.id.no_image_textview);
        mRecyclerView.setHasFixedSize(true);

        int spacing = getResources().getDimensionPixelSize(R.dimen.taopai_pissarro_grid_spacing);
        mRecyclerView.addItemDecoration(new GridItemDecoration(spacing));

        // Read from OrangeUtil each time the view is created, and passed to the adapter.
        boolean mIsSingleImageMode = OrangeUtil.isSingleImageEnabled();

        mMediaImageAdapter = new MediaImageAdapter(getActivity(), mRecyclerView, mIsSingleImageMode);
        mRecyclerView.setAdapter(mMediaImageAdapter);
        // Listeners set before this point are applied here; any set later are not passed to this
        // adapter.
        mMediaImageAdapter.setOnItemClickListener(mOnItemClickListener);
        mMediaImageAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mImageCursorHelper = new ImageCursorHelper(getActivity(), this);
        // The first load uses the fragment's arguments, while restart passes an album bundle
        // instead.
        mImageCursorHelper.loadImages(getArguments());
    }

    public void replaceWithDiff(List<MediaImage> items) {
        mMediaImageAdapter.replaceWithDiff(items);
    }

    /**
     * Forwards to the helper, which exists only after onViewCreated. The album picker passes a
     * bundle holding ALBUM.
     */
    public void restart(Bundle bundle) {
        mImageCursorHelper.restart(bundle);
    }

    public void setChecked(List<MediaImage> checked) {
        mMediaImageAdapter.setChecked(checked);
    }

    /**
     * Only stored here; it takes effect when the view is next created.
     */
    public void setOnCheckedChangeListener(MediaImageAdapter.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
