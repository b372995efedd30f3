/*
 * Shows one source bitmap, optionally recoloured through a lookup-table png, stretched to fill a
 * view that measures itself to the image's aspect ratio. Added features hook in through whichever
 * callback interfaces they implement: new bitmaps, drawing before and after the child views, touch
 * events, and window attach and detach, each called in the order the features were added. setImage
 * and setFilter both rebuild the filtered copy, which is drawn in place of the source when it
 * exists. In Mode.NONE a short tap becomes a label click, and capture renders the image, features
 * and children into a new bitmap.
 */
package com.taobao.taopai.business.image.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.image.edit.view.feature.AbsFeature;
import com.taobao.taopai.business.image.edit.view.feature.BitmapCallback;
import com.taobao.taopai.business.image.edit.view.feature.CanvasCallback;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.edit.view.feature.ClickForLabelCallback;
import com.taobao.taopai.business.image.edit.view.feature.LifecycleCallback;
import com.taobao.taopai.business.image.edit.view.feature.TouchEventCallback;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.stage.Compositor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The image of an edit page with its filter and its drawing features (graffiti, mosaic). The view
 * takes the image's aspect ratio, so feature coordinates are image coordinates scaled to the view.
 * The filter is a colour lookup table (a 512x512 png of 8x8 tiles, 64 levels per channel) found in
 * the filter directory; it is applied to the bitmap.
 */
public class FeatureGPUImageView extends FrameLayout {

    public enum Mode {
        NONE, GRAFFITI, MOSAIC
    }

    public interface OnCaptureListener {
        void onCaptured(Bitmap bitmap);
    }

    /**
     * Checked by instanceof against each callback interface at every hook, so a feature receives
     * only the calls for the interfaces it implements.
     */
    private final List<AbsFeature<? super FeatureGPUImageView>> mFeatures = new ArrayList<>();
    /**
     * Bitmap filtering smooths the image when it is scaled to the view's size.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused by onDraw so drawing allocates no new Rect each frame.
     */
    private final Rect mDst = new Rect();
    private Mode mMode = Mode.NONE;
    /**
     * Zero, the starting value, or any negative ratio leaves the measured size as the parent gives
     * it.
     */
    private float mRatio;
    private Bitmap mSource;
    /**
     * Null when there is no source or no usable lookup table, in which case the source is shown
     * unfiltered.
     */
    private Bitmap mFiltered;
    private FilterRes1 mFilterRes;
    private ClickForLabelCallback mClickForLabelCallback;
    /**
     * Starts true, so taps place labels until setParams says otherwise.
     */
    private boolean mTagEnabled = true;
    private SessionClient mSessionClient;
    private Compositor mCompositor;
    /**
     * While set, onDraw skips the image; onResume clears it and redraws.
     */
    private boolean mPaused;
    /**
     * Where the current touch went down, compared on ACTION_UP against the touch slop to tell a
     * tap from a drag.
     */
    private float mDownX;
    private float mDownY;

    public FeatureGPUImageView(Context context) {
        this(context, null);
    }

    public FeatureGPUImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureGPUImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A FrameLayout does not call onDraw by default; without this the image would never be
        // drawn.
        setWillNotDraw(false);
    }

    public void addFeature(AbsFeature<? super FeatureGPUImageView> feature) {
        // The host is set before constructor runs, so the feature can already reach its host
        // there.
        feature.setHost(this);
        feature.constructor(getContext(), null, 0);
        mFeatures.add(feature);
        // A feature added after the image was set still receives the current source bitmap, as
        // earlier features did in setImage.
        if (mSource != null && feature instanceof BitmapCallback) {
            ((BitmapCallback) feature).afterSetBitmap(mSource);
        }
    }

    /**
     * Returns the first added feature that is an instance of type, or null when none is.
     */
    public <F> F findFeature(Class<F> type) {
        for (AbsFeature<?> f : mFeatures) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    public com.taobao.taopai.business.image.edit.view.feature.impl.GraffitiFeature getGraffitiFeature() {
        return findFeature(com.taobao.taopai.business.image.edit.view.feature.impl.GraffitiFeature.class);
    }

    public com.taobao.taopai.business.image.edit.view.feature.impl.MosaicFeature getMosaicFeature() {
        return findFeature(com.taobao.taopai.business.image.edit.view.feature.impl.MosaicFeature.class);
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** width / height of the image; the view measures itself to it. */
    public void setRatio(float ratio) {
        // Only a changed ratio triggers a new layout pass.
        if (ratio != mRatio) {
            mRatio = ratio;
            requestLayout();
        }
    }

    public void setImage(Bitmap bitmap) {
        mSource = bitmap;
        // Features see the unfiltered source; the filter is then rebuilt from the new source with
        // the filter already chosen.
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof BitmapCallback) {
                ((BitmapCallback) f).afterSetBitmap(bitmap);
            }
        }
        applyFilter();
    }

    /** The image as shown, with its filter. */
    public Bitmap getBitmap() {
        return mFiltered != null ? mFiltered : mSource;
    }

    public void setFilter(FilterRes1 filterRes) {
        mFilterRes = filterRes;
        applyFilter();
    }

    public FilterRes1 getFilter() {
        return mFilterRes;
    }

    public void setCompositor(SessionClient sessionClient, Compositor compositor) {
        mSessionClient = sessionClient;
        mCompositor = compositor;
    }

    public Compositor getCompositor() {
        return mCompositor;
    }

    /**
     * A tap on the image places a tag only where the page's params enable image tags.
     */
    public void setParams(TaopaiParams params) {
        // Null params leave tags enabled; otherwise the params' enableImageTag flag decides.
        mTagEnabled = params == null || params.enableImageTag;
    }

    public void setClickForLabelCallback(ClickForLabelCallback callback) {
        mClickForLabelCallback = callback;
    }

    /** The image's rectangle in the parent. */
    public Rect getImageRect() {
        // Built from the view's own bounds, which are in the parent's coordinates.
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
        invalidate();
    }

    /** Renders the image with its features at the view's size and hands it over. */
    public void capture(OnCaptureListener listener) {
        // Nothing is captured, and the listener is not called, before the view has been laid out
        // to a positive size.
        if (listener == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw runs onDraw and then dispatchDraw, so the result holds the image, every feature's
        // drawing and the child views, at view resolution rather than image resolution.
        draw(new Canvas(out));
        listener.onCaptured(out);
    }

    private void applyFilter() {
        // The table is read from disk again on every call; a null filter, or no matching png,
        // clears the filtered copy.
        Bitmap lut = loadLut(mFilterRes);
        mFiltered = (mSource == null || lut == null) ? null : applyLut(mSource, lut);
        invalidate();
    }

    private static Bitmap loadLut(FilterRes1 res) {
        if (res == null || res.dirPath == null) {
            return null;
        }
        // listFiles returns null when the path is not a readable directory, and gives its entries
        // in no guaranteed order.
        File[] files = new File(res.dirPath).listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.getName().endsWith(".png")) {
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
                // The first png that decodes to exactly 512 by 512 is used; other pngs are
                // skipped.
                if (b != null && b.getWidth() == 512 && b.getHeight() == 512) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Maps every pixel through the 64-level lookup table (nearest entry). */
    static Bitmap applyLut(Bitmap src, Bitmap lut) {
        // Works on whole pixel arrays in memory, one int per pixel for the source and 262144 for
        // the table, and returns a new bitmap of the source's size.
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] table = new int[512 * 512];
        lut.getPixels(table, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Shifting by two maps 0 to 255 onto the 64 levels 0 to 63.
            int r = Color.red(c) >> 2;
            int g = Color.green(c) >> 2;
            int b = Color.blue(c) >> 2;
            // Blue picks one of the 8 by 8 tiles and red and green the cell inside it; for r 200,
            // g 100, b 130 the levels are 50, 25 and 32, so x is 0 * 64 + 50 = 50 and y is 4 * 64
            // + 25 = 281.
            int x = (b % 8) * 64 + r;
            int y = (b / 8) * 64 + g;
            int m = table[y * 512 + x];
            // Only the colour comes from the table; each pixel keeps its own alpha.
            px[i] = Color.argb(Color.alpha(c), Color.red(m), Color.green(m), Color.blue(m));
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement is taken first and then shrunk on one side to fit the ratio.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mRatio <= 0) {
            return;
        }
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The wider-than-ratio side is cut: 1080 by 1920 with ratio 0.75 becomes 1080 by 1440, and
        // 1080 by 900 with ratio 1 becomes 900 by 900.
        if (w / (float) h > mRatio) {
            w = Math.round(h * mRatio);
        } else {
            h = Math.round(w / mRatio);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        // A recycled bitmap is skipped, since drawing it would throw.
        if (bitmap != null && !bitmap.isRecycled() && !mPaused) {
            mDst.set(0, 0, getWidth(), getHeight());
            // A null source rectangle draws the whole bitmap, stretched into the view's full size.
            canvas.drawBitmap(bitmap, null, mDst, mPaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The before hooks draw over the image but beneath the child views, the after hooks on top
        // of everything.
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof CanvasCallback) {
                ((CanvasCallback) f).beforeDispatchDraw(canvas);
            }
        }
        super.dispatchDraw(canvas);
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof CanvasCallback) {
                ((CanvasCallback) f).afterDispatchDraw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof TouchEventCallback) {
                ((TouchEventCallback) f).beforeOnTouchEvent(ev);
            }
        }
        // Features get their before hook first, so they see each event before the view itself
        // handles it.
        boolean handled = super.onTouchEvent(ev);
        // Taps are tracked only when no drawing mode is active, so graffiti or mosaic strokes
        // never place labels.
        if (mMode == Mode.NONE) {
            handleTap(ev);
        }
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof TouchEventCallback) {
                ((TouchEventCallback) f).afterOnTouchEvent(ev);
            }
        }
        // Claiming the event keeps the later MOVE and UP events of the gesture coming to this
        // view, which tap detection and the drawing features need.
        return handled || mMode != Mode.NONE || mClickForLabelCallback != null;
    }

    private void handleTap(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // A tap counts only if the finger moved less than the system touch slop on both
                // axes; the label is placed at the lift point, in view pixels.
                if (mClickForLabelCallback != null && mTagEnabled && Math.abs(ev.getX() - mDownX) < slop && Math.abs(ev.getY() - mDownY) < slop) {
                    mClickForLabelCallback.onClick((int) ev.getX(), (int) ev.getY());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof LifecycleCallback) {
                ((LifecycleCallback) f).onAttachedToWindow();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Features are told before the view itself detaches, in the order they were added.
        for (AbsFeature<?> f : mFeatures) {
            if (f instanceof LifecycleCallback) {
                ((LifecycleCallback) f).onDetachedFromWindow();
            }
        }
        super.onDetachedFromWindow();
    }
}
