/*
 * Supplies a fixed number of image-editing pages to a ViewPager, creating one ImagePageFragment
 * per position from the shared TaopaiParams and caching it in a position-keyed map. getItem fills
 * the cache, and destroyItem empties that slot and then tells the optional callback which position
 * went away.
 */
package com.taobao.taopai.business.image.edit;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.ArrayMap;
import android.view.ViewGroup;

import com.taobao.taopai.business.common.model.TaopaiParams;

import java.util.Map;

public class ImagePageAdapter extends FragmentStatePagerAdapter
{
    private int mCount;
    private TaopaiParams mParams;
    /**
     * Fragments made by getItem, keyed by pager position; an entry lives only from getItem until
     * destroyItem for that position.
     */
    private Map<Integer, Fragment> fragments;
    ImagePageStateCallback callback;

    public ImagePageAdapter(FragmentManager fm, TaopaiParams params, int count)
    {
        super(fm);
        this.mCount = count;
        this.mParams = params;
        this.fragments = new ArrayMap<>();
    }

    public void clearCallback()
    {
        this.callback = null;
    }

    public void setCallback(ImagePageStateCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        // The callback fires only for a position that was still cached, so a second destroy of the
        // same position is not reported.
        if (fragments.get(position) != null)
        {
            fragments.remove(position);
            if (callback != null)
            {
                callback.onDestroyItem(position);
            }
        }
    }

    @Override
    public int getCount()
    {
        return mCount;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (fragments.get(position) == null)
        {
            ImagePageFragment fragment = ImagePageFragment.newInstance(position, mParams);
            fragments.put(position, fragment);
            return fragment;
        }
        else
        {
            return fragments.get(position);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages.
        return POSITION_NONE;
    }

    public interface ImagePageStateCallback
    {
        void onDestroyItem(int position);
    }

}
