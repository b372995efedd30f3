/*
 * Fills a ViewPager from the edit fragment's PageItem list: each page reuses the view already
 * inflated in its PageItem, loads the item's image into that view's image_view, and returns the
 * view itself as the page key, so isViewFromObject compares by identity and destroyItem casts the
 * key back to a View.
 */
package com.taobao.taopai.business.degrade.edit;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.embed.ImageSupport;

import java.util.List;

public class DegradeImageEditAdapter extends PagerAdapter {

    private Context mContext;
    private List<DegradeImageEditFragment.PageItem> mData;

    public DegradeImageEditAdapter(Context mContext, List<DegradeImageEditFragment.PageItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        if (mData != null) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object key) {
        if (view == key) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Each PageItem owns a single view, so destroyItem must remove it before it is added
        // again, since Android rejects adding a view that still has a parent.
        DegradeImageEditFragment.PageItem data = mData.get(position);
        View view = data.itemView;
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        ImageSupport.setImageUrl(imageView, data.media.getLoadPath());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object key) {
        container.removeView((View) key);
    }
}
