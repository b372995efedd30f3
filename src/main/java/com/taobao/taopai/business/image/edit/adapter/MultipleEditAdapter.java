/*
 * Pager adapter that shows one editable image per page. Each page reuses the view held by its
 * PageItem, attaches a new image compositor to the page's GPU image view, and then decodes the
 * image asynchronously at a size capped by BitmapSizeUtil. While a remote image loads, an info
 * overlay shows a loading message. On success, the bitmap sets the view's aspect ratio and
 * content, the overlay is hidden and the item becomes editable. On failure, the overlay shows an
 * error with a retry button that repeats the same load, and OnBitmapLoadedListener hears each
 * stage by page position.
 */
package com.taobao.taopai.business.image.edit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.fragment.ImageMultipleEditFragment.PageItem;
import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.stage.Compositor;

import java.util.List;

public class MultipleEditAdapter extends PagerAdapter {
    private Context mContext;
    private List<PageItem> mData;
    private int mCurrentPosition = -1;

    /**
     * Callbacks keyed by page position. Loading fires from the UI queue after the page is added,
     * then loaded or failed fires when the asynchronous decode ends, including after a retry.
     */
    public interface OnBitmapLoadedListener {
        void onBitmapLoading(int position);
        void onBitmapLoaded(Bitmap bitmap, int position);
        void onBitmapLoadFailed(int position);
    }

    private static final String loadingText = "图片加载中，请稍等";
    private static final String FAIL_TEXT = "图片加载失败，请重试";

    /**
     * Read at call time in every callback, so it may be set or replaced after pages exist; null
     * means nobody is told.
     */
    private OnBitmapLoadedListener listener;
    private SessionClient sessionClient;
    private SessionBootstrap sessionBootstrap;

    public MultipleEditAdapter(Context context, List<PageItem> data, SessionClient client, SessionBootstrap sessionBootstrap) {
        mContext = context;
        mData = data;
        this.sessionClient = client;
        this.sessionBootstrap = sessionBootstrap;
    }

    /**
     * Local images get no failure overlay. For remote ones, the info layout switches to the
     * failure icon and title and shows the retry button.
     */
    private void showLoadFailed(RelativeLayout infoLayout, PageItem item) {
        if (infoLayout == null) {
            return;
        }

        // 大图下载失败
        if (item.mediaImage.isLocal()) {
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            TextView btnTextView = infoLayout.findViewById(R.id.tv_action_btn);
            btnTextView.setVisibility(View.VISIBLE);
            ImageView imageView = infoLayout.findViewById(R.id.tiv_icon);
            imageView.setImageResource(R.drawable.taopai_image_edit_dowload_failed);
            FeatureGPUImageView gpuImageView = item.getGpuImageView();
            // Retry repeats the instantiateItem load with the same path and size cap, reusing the
            // item's GPU view and this overlay. A further failure comes back through onLoadError,
            // which calls showLoadFailed again and re-arms this listener.
            btnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = item.mediaImage.getPath();
                    BitmapSize bitmapSize = BitmapSizeUtil.getBitmapSize(mContext);
                    ImageSupport.getImageBitmap(path, new ImageOptions.Builder()
                            .setMaxSizeCompat(
                                    bitmapSize.getWidth(),
                                    bitmapSize.getHeight())
                            .build())
                            .subscribe(bytes -> {
                                        onImageReloaded(item, gpuImageView, infoLayout, bytes);
                                    },
                                    throwable -> {
                                        onLoadError(infoLayout, item, throwable);
                                    });
                }

                // Unlike onImageDecoded, the listener is told before the image is set. The
                // position is looked up with indexOf, which gives -1 if the item is no longer in
                // the list.
                private void onImageReloaded(PageItem pageItem, FeatureGPUImageView imageView, RelativeLayout layout, BitmapDrawable drawable) throws Exception {
                    Bitmap bitmap = drawable.getBitmap();
                    // A drawable without a bitmap ends the callback silently, leaving the failure
                    // overlay in place and editable unchanged.
                    if (bitmap == null) {
                        return;
                    }
                    pageItem.mediaImage.setWidth(bitmap.getWidth());
                    pageItem.mediaImage.setHeight(bitmap.getHeight());
                    pageItem.setEditable(true);
                    if (listener != null) {
                        listener.onBitmapLoaded(bitmap, mData.indexOf(pageItem));
                    }
                    imageView.setRatio(1.0f * bitmap.getWidth() / bitmap.getHeight());
                    imageView.setImage(bitmap);
                    // Hiding is queued on the view so it runs on the view's UI thread after the
                    // new image has been handed over.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLayout(pageItem, layout);
                        }
                    });
                }
            });
            TextView textView = (TextView) infoLayout.findViewById(R.id.tv_title);
            textView.setText(FAIL_TEXT);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remote images only: shows the downloading icon and loading title, and hides the retry button
     * that an earlier failure may have left visible.
     */
    private void showLoading(final PageItem item, RelativeLayout infoLayout) {
        if (infoLayout == null) {
            return;
        }

        // 大图显示加载中...
        if (item.mediaImage.isLocal()) {
            return;
        }

        infoLayout.setVisibility(View.VISIBLE);
        TextView btnTextView = infoLayout.findViewById(R.id.tv_action_btn);
        btnTextView.setVisibility(View.GONE);
        ImageView imageView = infoLayout.findViewById(R.id.tiv_icon);
        imageView.setImageResource(R.drawable.taopai_image_edit_downloading);
        TextView textView = (TextView) infoLayout.findViewById(R.id.tv_title);
        textView.setText(loadingText);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors showLoading: only remote images have an overlay to hide, so local images are left
     * untouched.
     */
    private void hideLayout(final PageItem item, RelativeLayout infoLayout) {
        if (infoLayout == null) {
            return;
        }

        if (item.mediaImage.isLocal()) {
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Locks the page until a later successful load sets editable back to true. The listener gets
     * the item's current index in the list, not the position captured at instantiation.
     */
    private void onLoadError(RelativeLayout infoLayout, PageItem item, Throwable throwable) throws Exception {
        showLoadFailed(infoLayout, item);
        item.setEditable(false);
        if (listener !=null){
            listener.onBitmapLoadFailed(mData.indexOf(item));
        }
    }

    public void setOnBitmapLoadedListener(OnBitmapLoadedListener listener){
        this.listener=listener;
    }

    /**
     * Success path for the first load. It records the decoded size, after the cap from
     * instantiateItem, on the media image. Then it sets the view's ratio and image, and on the
     * view's queue it hides the overlay and reports the bitmap with the position captured at
     * instantiation.
     */
    private void onImageDecoded(PageItem item, FeatureGPUImageView gpuImageView, RelativeLayout infoLayout,int position, BitmapDrawable drawable) throws Exception {
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }
        item.setEditable(true);

        item.mediaImage.setWidth(bitmap.getWidth());
        item.mediaImage.setHeight(bitmap.getHeight());
        // Float math keeps the fraction: a 1200x800 bitmap gives 1.5, where integer division would
        // give 1.
        gpuImageView.setRatio(1.0f * bitmap.getWidth() / bitmap.getHeight());
        gpuImageView.setImage(bitmap);
        gpuImageView.post(new Runnable() {
            @Override
            public void run() {
                hideLayout(item, infoLayout);
                if (listener != null) {
                    listener.onBitmapLoaded(bitmap,position);
                }
            }
        });
    }

    /**
     * Only detaches the view; the PageItem still holds it. A later instantiateItem for the same
     * page adds that same view back, builds a new compositor and loads the image again.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Steps run in order: new compositor on the GPU view, add the item's view, lock editing, queue
     * the loading overlay, then start the asynchronous load. The item's view is returned as the
     * page key, which isViewFromObject matches by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageItem item = mData.get(position);
        View itemView = item.itemView;
        FeatureGPUImageView gpuImageView = item.getGpuImageView();

        // A new compositor is created on every instantiation, including when a page scrolls back
        // in after destroyItem.
        Compositor compositor=sessionBootstrap.createImageCompositor(sessionClient);
        // all shards except bit 17
        compositor.setShardMask(-131073);
        gpuImageView.setCompositor(sessionClient,compositor);

        RelativeLayout infoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_info_container);
        container.addView(itemView);
        // Editing stays off until a decode succeeds, or until a retry succeeds after a failure.
        item.setEditable(false);
        // Posted so the overlay and onBitmapLoading run on the container's UI queue after the view
        // has been attached.
        container.post(new Runnable() {
            @Override
            public void run() {
                // Show loading
                showLoading(item, infoLayout);
                if (listener != null) {
                    listener.onBitmapLoading(position);
                }
            }
        });

        String path = item.mediaImage.getPath();
        // Width and height from BitmapSizeUtil act as the upper bound for the decoded bitmap.
        BitmapSize bitmapSize = BitmapSizeUtil.getBitmapSize(mContext);
        ImageSupport.getImageBitmap(path, new ImageOptions.Builder()
                .setMaxSizeCompat(
                        bitmapSize.getWidth(),
                        bitmapSize.getHeight())
                .build())
                .subscribe(bytes -> {
                            onImageDecoded(item , gpuImageView, infoLayout ,position, bytes);
                        },
                        throwable -> {
                            onLoadError(infoLayout, item, throwable);
                        });
        return itemView;
    }

    /**
     * Pages are keyed by their own view, so identity is the whole test.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (view == object) {
            return true;
        }
        return false;
    }

}
