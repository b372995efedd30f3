/*
 * Shows a full-screen image or video advert with a "skip N" countdown label in the top-end corner.
 * Tapping the advert reports the click and then finishes; tapping the label finishes at once. The
 * countdown ticks once a second on a main-thread handler. finish acts only once: it drops pending
 * ticks and calls the finish listener. A listener set after finish has run is never called.
 */
package com.taobao.fleamarket.home.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alimm.xadsdk.business.common.model.AdInfo;

/**
 * 开屏广告视图：图片或视频，右上角"跳过 N"倒计时，结束或跳过后回调
 */
public class SplashScreenView extends FrameLayout {

    public interface OnClickListener {
        void onClick(Context context);
    }

    public interface OnFinishListener {
        void onFinish();
    }

    private final OnClickListener mClickListener;
    private OnFinishListener mFinishListener;
    private final TextView mSkip;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRemain;
    /**
     * Once true, later ticks and finish calls return at once, so the finish listener fires a
     * single time.
     */
    private boolean mFinished;

    public SplashScreenView(Activity activity, OnClickListener listener) {
        super(activity);
        mClickListener = listener;
        setBackgroundColor(0xffffffff);
        mSkip = new TextView(activity);
        mSkip.setTextColor(0xffffffff);
        mSkip.setBackgroundColor(0x80000000);
        mSkip.setPadding(24, 12, 24, 12);
        mSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    private View.OnClickListener contentClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(getContext());
                }
                finish();
            }
        };
    }

    public void setImgAdvert(Bitmap bitmap, int seconds) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(contentClick());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startCountDown(seconds);
    }

    public void setVideoAdvert(String path, int seconds, AdInfo info) {
        VideoView video = new VideoView(getContext());
        video.setVideoPath(path);
        video.setOnClickListener(contentClick());
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        video.start();
        startCountDown(seconds);
    }

    private void startCountDown(int seconds) {
        mRemain = seconds;
        // Both advert setters come through here, and the label may already be attached. Adding a
        // view that already has a parent throws. Because the label is added after the content, it
        // is drawn on top of it.
        if (mSkip.getParent() == null) {
            addView(mSkip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        tick();
    }

    /**
     * Shows the current count, then decrements and reschedules itself. With 3 seconds the label
     * reads 3, 2, 1 one second apart, and the fourth tick, about 3 seconds in, calls finish. A
     * count of zero or less finishes at the first tick.
     */
    private void tick() {
        if (mFinished) {
            return;
        }
        if (mRemain <= 0) {
            finish();
            return;
        }
        mSkip.setText("跳过 " + mRemain);
        mRemain--;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    public void finish() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        // Removes every queued tick, so none runs after finishing.
        mHandler.removeCallbacksAndMessages(null);
        if (mFinishListener != null) {
            mFinishListener.onFinish();
        }
    }
}
