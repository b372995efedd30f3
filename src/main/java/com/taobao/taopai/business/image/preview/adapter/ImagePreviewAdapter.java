/*
 * Pages a ViewPager through a MediaImage list. Each page is a zoomable PhotoView, created when the
 * pager asks for it, filled to the container, and loaded from the image's load path through the
 * Pissarro image loader. The PhotoView itself is the page key, so isViewFromObject compares
 * identity and destroyItem removes that view. A tap listener set earlier is attached to each page
 * created afterwards.
 */
package com.taobao.taopai.business.image.preview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.taopai.business.image.Pissarro;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.preview.view.PhotoView;
import com.taobao.taopai.business.image.preview.view.PhotoViewAttacher;

import java.util.List;

public class ImagePreviewAdapter extends PagerAdapter {

    private Context mContext;

    /**
     * The list is held by reference, and getCount reads its size each time it is called.
     */
    private List<MediaImage> mImages;

    private PhotoViewAttacher.OnViewTapListener viewTapListener;

    private final ImageOptions mOptions;

    public ImagePreviewAdapter(Context context, List<MediaImage> images) {
        mContext = context;
        mImages = images;
        mOptions = new ImageOptions.Builder().setPlaceholderResId(0).build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every live page. Otherwise
        // a page could keep showing an image whose position has changed.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = mImages.get(position).getLoadPath();

        PhotoView photoView = new PhotoView(mContext);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The view is added to the container before its image is requested, and the same view is
        // returned as the page key.
        container.addView(photoView);
        Pissarro.getImageLoader().display(url, mOptions, photoView);

        // Only pages created after setOnViewTapListener get the listener. Pages that already exist
        // are left as they are.
        if (viewTapListener != null) {
            photoView.setOnViewTapListener(viewTapListener);
        }

        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener viewTapListener) {
        this.viewTapListener = viewTapListener;
    }
}
