/*
 * Renders each edited page into a final bitmap and saves it to the disk cache. exportPages queues
 * every editable page on the serial executor. loadPageImage fetches the page bitmap at edit size,
 * and renderDrawable optionally saves the untouched bitmap and applies the page's filter.
 * renderPage then draws mosaic, graffiti strokes and stickers on top and hands the result to a
 * callback. The callback saves the bitmap, logs an analytics event and records the result, while
 * skipped or failed pages are counted in completedCount. When results plus that count equal the
 * page count, the sorted results are posted to the listener through the Handler.
 */
package com.taobao.taopai.business.image.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.fragment.ImageMultipleEditFragment;
import com.taobao.taopai.business.image.edit.tag.LabelGroup;
import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.edit.view.SinglePointTouchView;
import com.taobao.taopai.business.image.edit.view.feature.impl.GraffitiFeature;
import com.taobao.taopai.business.image.edit.view.feature.impl.MosaicFeature;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.external.Constants;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.business.image.util.Collections;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.embed.ImageSupport;

import java.util.ArrayList;
import java.util.List;

public class EffectManager {

    private Context mContext;
    /**
     * Counts pages that finish without a result, either skipped as not editable or failed. It is
     * reset at the start of each export and added to results.size() to detect completion.
     */
    private volatile int completedCount = 0;
    /**
     * When true, renderDrawable stores the loaded bitmap in the disk cache before any effect and
     * records its path in the page's originalPath.
     */
    private boolean saveOriginal = false;

    /**
     * Guards the results list and the completion check across page callbacks.
     */
    private Object lock = new Object();

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds this manager. notifyComplete uses it to deliver the listener call there.
     */
    private Handler mHandler = new Handler();

    public interface EffectManagerCallback {
        void onCaptured(Bitmap bitmap);
    }

    public interface OnCompleteListener {
        void onComplete(List<Image> list);
    }

    public void setSaveOriginal(boolean saveOriginal) {
        this.saveOriginal = saveOriginal;
    }

    public EffectManager(Context context) {
        this.mContext = context;
    }

    void incrementCompleted() {
        synchronized (this) {
            completedCount++;
        }
    }

    int getCompletedCount() {
        synchronized (this) {
            return completedCount;
        }
    }

    public static class StickerEntity {
        public Bitmap bitmap;
        public Matrix matrix;
        public Point position;
    }

    /**
     * Only SinglePointTouchView children become stickers; other views in the label group are
     * ignored. Each entity keeps the view's image matrix, bitmap and left-top coordinate.
     */
    private static List<StickerEntity> collectStickers(LabelGroup labelGroup) {
        List<StickerEntity> sticks = new ArrayList<>();
        int count = labelGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = labelGroup.getChildAt(i);
            if (view instanceof SinglePointTouchView) {
                SinglePointTouchView imageView = (SinglePointTouchView) view;
                StickerEntity entity = new StickerEntity();
                entity.matrix = imageView.getImageMatrix();
                entity.bitmap = imageView.getImageBitmap();
                entity.position = imageView.getLeftTopCoordinate();
                sticks.add(entity);
            }
        }
        return sticks;
    }

    /**
     * gotolease is true only when bitmap is a filter output, so it can be recycled once copied;
     * the loaded original is left alone. Each path reaches an onCaptured call, which gets null
     * when an exception or out-of-memory error is caught.
     */
    private void renderPage(ImageMultipleEditFragment.PageItem item, EffectManagerCallback callback, Bitmap bitmap, boolean gotolease) {
        try {
            LabelGroup labelGroup = item.getLabelGroup();
            FeatureGPUImageView imageView = item.getGpuImageView();
            Bitmap canvasBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
            Canvas canvas = new Canvas(canvasBitmap);
            // Drawing below uses view coordinates, and this scale maps them to bitmap pixels. For
            // example, a 2000x1500 bitmap shown in a 1000x750 view gives scale 2, so a sticker at
            // (100, 50) lands at pixel (200, 100).
            canvas.scale(((float) bitmap.getWidth()) / imageView.getWidth(), ((float) bitmap.getHeight()) / imageView.getHeight());
            if (bitmap != null && gotolease) {
                //原图+特效bitmap生成一张新的canvasBitmap,所以原图没用了
                bitmap.recycle();
            }
            MosaicFeature mosaicFeature = imageView.getMosaicFeature();
            if (null != mosaicFeature) {
                // Mosaic is drawn first as one composite layer, then graffiti strokes and stickers
                // go over it.
                Bitmap mosaicCompositeBitmap = mosaicFeature.getCompositeBitmap();
                if (null != mosaicCompositeBitmap) {
                    canvas.drawBitmap(mosaicCompositeBitmap, 0, 0, null);
                }
            }
            GraffitiFeature graffitiFeature = imageView.getGraffitiFeature();
            if (null != graffitiFeature) {
                List<GraffitiFeature.Segment> segments = graffitiFeature.getSegments();
                if (!Collections.isEmpty(segments)) {
                    for (GraffitiFeature.Segment segment : segments) {
                        canvas.drawPath(segment.getPath(), segment.getPaint());
                    }
                    // The usage flags are set only when graffiti segments or stickers are actually
                    // drawn.
                    Constants.Statictis.setGraffitiUsed(true);
                }
            }
            List<StickerEntity> stickerEntities = collectStickers(labelGroup);
            // Without stickers the bitmap is complete after mosaic and graffiti, so it is
            // delivered here and the sticker pass is skipped.
            if (stickerEntities.isEmpty()) {
                callback.onCaptured(canvasBitmap);
                imageView.capture(null);
                return;
            }
            Constants.Statictis.setStickerUsed(true);
            Paint dstPaint = new Paint();
            dstPaint.setAntiAlias(true);
            for (StickerEntity stickerEntity : stickerEntities) {
                // save and restore stop each sticker's translation to its left-top coordinate from
                // carrying over to the next sticker. The sticker's own matrix is applied on top of
                // that translation.
                canvas.save();
                canvas.translate(stickerEntity.position.x, stickerEntity.position.y);
                canvas.drawBitmap(stickerEntity.bitmap, stickerEntity.matrix, dstPaint);
                canvas.restore();
            }
            callback.onCaptured(canvasBitmap);
            imageView.capture(null);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCaptured(null);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            callback.onCaptured(null);
        }
    }

    final void renderDrawable(int currentPagePosition, ImageMultipleEditFragment.PageItem item, EffectManagerCallback callback, BitmapDrawable drawable) throws Exception {
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }
        if (saveOriginal) {
            // The cache file name adds the current milliseconds, the page position and this
            // manager's hashCode.
            String sourceFileName = String.valueOf((System.currentTimeMillis() + currentPagePosition + hashCode()));
            String sourceLruImagePath = DiskLruCacheHelper.saveBitmap(mContext, bitmap, sourceFileName);
            item.originalPath = sourceLruImagePath;
        }
        // The filter is applied asynchronously first. A null exporter result releases the exporter
        // and reports the page as failed.
        if (item.mediaImage.getFilterRes() != null && item.mediaImage.getFilterRes().dir != null) {
            //先处理了滤镜
            final ImageExporter exporter = new ImageExporter.Builder()
                    .setFilterRes(item.mediaImage.getFilterRes())
                    .setBitmap(bitmap)
                    .build(mContext);
            exporter.setCallback(new ImageExporter.Callback() {
                @Override
                public void call(final Bitmap bitmap) {
                    if (bitmap == null) {
                        exporter.release();
                        callback.onCaptured(null);
                        return;
                    }
                    renderPage(item, callback, bitmap, true);//这是已经处理滤镜后的单独的一张图，所以标记为true
                    exporter.release();
                }
            });
            exporter.start();
        } else {
            renderPage(item, callback, bitmap, false);//这是原图，所以标记为false
        }
    }

    /**
     * Loads the page's load path capped at the edit bitmap size. A load error is reported as a
     * failed page through onCaptured(null).
     */
    public void loadPageImage(final ImageMultipleEditFragment.PageItem item, final int currentPagePosition, final EffectManagerCallback callback) {
        String url = item.mediaImage.getLoadPath();
        BitmapSize bitmapSize = BitmapSizeUtil.getEditSize(mContext);
        ImageOptions options = new ImageOptions.Builder().setMaxSizeCompat(bitmapSize.getWidth(), bitmapSize.getHeight()).build();
        ImageSupport.getImageBitmap(url, options).subscribe(
                drawable -> renderDrawable(currentPagePosition, item, callback, drawable),
                err -> callback.onCaptured(null)
        );
    }

    public void exportPages(final List<ImageMultipleEditFragment.PageItem> items, final TaopaiParams params, final OnCompleteListener listener) {
        final List<Image> results = new ArrayList<>();
        // The count is shared by all pages of this call, so it is reset before any page is
        // counted.
        completedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            final int currentPagePosition = i;
            final ImageMultipleEditFragment.PageItem item = items.get(i);
            if (!item.isEditable) {
                incrementCompleted();
                synchronized (lock) {
                    // Example with three pages: one not editable (count 1), one failing (count 2)
                    // and one saved (one result). That gives 2 + 1 = 3, so the listener fires with
                    // one image.
                    if (results.size() == items.size() || getCompletedCount() + results.size() == items.size()) {
                        java.util.Collections.sort(results);
                        notifyComplete(results, listener);
                    }
                }
                continue;
            }
            final Image image = new Image();
            image.setSequence(i);
            // Page loads are started one at a time on AsyncTask's serial executor, but each result
            // still arrives later through its callback.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    loadPageImage(item, currentPagePosition, new EffectManagerCallback() {
                        @Override
                        public void onCaptured(Bitmap bitmap) {
                            //这里的bitmap是原图+特效bitmap生成的新的bitmap
                            if (bitmap == null) {
                                incrementCompleted();
                            } else {
                                // hashCode here belongs to the anonymous callback, so each page's
                                // callback adds its own value to the file name.
                                String compressFileName = String.valueOf((System.currentTimeMillis() + hashCode()));
                                String diskLruImagePath = DiskLruCacheHelper.saveBitmap(mContext, bitmap, compressFileName);
                                image.setPath(diskLruImagePath);
                                image.setOriginalPath(item.originalPath);
                                // The composite is recycled once written to the cache. The later
                                // bitmap != null checks test only the reference, which recycling
                                // leaves set.
                                bitmap.recycle();
                            }

                            TPUTUtil.CommonMap commonMap = new TPUTUtil.CommonMap();
                            commonMap.put("biz_type", params.bizType);
                            commonMap.put("biz_scene", params.bizScene);
                            commonMap.put("umiPubSession", params.umiMissionId);
                            commonMap.put("missionID", params.missionId);
                            // success is the string true or false, depending on whether a
                            // composite was produced.
                            commonMap.put("success", (bitmap != null) + "");
                            TPUTUtil.sendCustomEvent("Page_Taopai", "edit_image_synthesis", commonMap);

                            synchronized (lock) {
                                if (bitmap != null) {
                                    results.add(image);
                                }
                                if (results.size() == items.size() || getCompletedCount() + results.size() == items.size()) {
                                    // Results are sorted by Image's own ordering before delivery.
                                    java.util.Collections.sort(results);
                                    notifyComplete(results, listener);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void notifyComplete(final List<Image> images, final OnCompleteListener listener) {
        // The listener runs later on the Handler's thread, not on the thread that finished the
        // last page.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(images);
            }
        });
    }
}
