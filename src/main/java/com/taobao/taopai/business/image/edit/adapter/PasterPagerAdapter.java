/*
 * Pager adapter with one page per sticker group. Each page inflates a four-column grid, fills it
 * with a StickerAdapter over that group's stickers, and forwards a tapped sticker to a single
 * OnPasterClickListener. Pages are keyed by their root view and only detached on destroy, so
 * returning to a group inflates a new grid.
 */
package com.taobao.taopai.business.image.edit.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.image.edit.entities.PasterGroup;
import com.taobao.taopai.business.image.edit.view.GridItemDecoration;

import java.util.List;

public class PasterPagerAdapter extends PagerAdapter {
    private List<PasterGroup> mData;
    private Context mContext;
    private OnPasterClickListener mOnPasterClickListener;

    public interface OnPasterClickListener {
        void onPasterClick(Paster paster);
    }

    public PasterPagerAdapter(Context context, List<PasterGroup> pasters) {
        mContext = context;
        mData = pasters;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object) {
            return true;
        }
        return false;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PasterGroup group = mData.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.taopai_paster_grid, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        Resources resources = mContext.getResources();
        // Spacing comes from two dimension resources, horizontal first and vertical second,
        // applied between grid cells by GridItemDecoration.
        recyclerView.addItemDecoration(new GridItemDecoration(
                resources.getDimensionPixelSize(R.dimen.taopai_pissarro_paster_grid_horizontal_spacing),
                resources.getDimensionPixelSize(R.dimen.taopai_pissarro_paster_grid_vertical_spacing)));
        final StickerAdapter adapter = new StickerAdapter(mContext, group.getList());
        recyclerView.setAdapter(adapter);
        // The sticker adapter reports a row position, which is mapped back to a Paster through
        // that same adapter, so the index always refers to this group's list.
        // mOnPasterClickListener is read at tap time, so setting it after pages exist still works.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnPasterClickListener != null) {
                    mOnPasterClickListener.onPasterClick(adapter.getPaster(position));
                }
            }
        });

        container.addView(view);
        return view;
    }

    /**
     * One listener is shared by every page; null stops forwarding taps.
     */
    public void setOnPasterClickListener(OnPasterClickListener listener) {
        mOnPasterClickListener = listener;
    }
}
