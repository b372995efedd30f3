/*
 * Merges a list of media images into saved bitmaps. mergeImages queues one load per image;
 * loadImage decodes it within the device's maximum bitmap size, and onImageLoaded optionally runs
 * a filter through ImageExporter. restoreSinglePhoto then reads the image's draft project and
 * collects paster, graffiti and mosaic tracks for that sequence. The module manager renders each
 * collected layer, and pendingCounts tracks how many layers are still outstanding per sequence.
 * When that count reaches zero, applyLayers draws the layers onto a mutable copy and reports it
 * through CaptureCallback, with null meaning failure. mergeImages writes each non-null capture to
 * the disk cache and notifies the listener once every image has either succeeded or failed.
 */
package com.taobao.taopai.business.image.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.tag.Tag;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.image.task.ImageExporter;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.business.image.util.disk.DiskLruCacheHelper;
import com.taobao.taopai.business.project.ProjectBuilder1;
import com.taobao.taopai.business.project.json.Project1;
import com.taobao.taopai.container.image.EditorImageModuleManager;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.PasterTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint suggestion to use SparseArray for the Integer-keyed maps declared below.
 */
@SuppressLint("UseSparseArrays")
public class ImageMergeMananger {

    /**
     * Drafts are looked up under <app data dir>/taopai_draft/<bizCode>/<draftId>.
     */
    public static final String TAOPAI_DRAFT_DIR_NAME = "taopai_draft";

    /**
     * Receives the final bitmap for one image, or null when loading, filtering or merging failed.
     */
    public interface CaptureCallback {
        void onCaptured(Bitmap captured);
    }

    /**
     * Receives only the images that were saved successfully, already sorted.
     */
    public interface CompleteListener {
        void onComplete(List<Image> result);
    }

    private TaopaiParams mParams;

    private Context mContext;

    private EditorImageModuleManager mModuleManager;

    /**
     * Reset by mergeImages at the start of each batch and read together with the results list to
     * decide when the batch is complete.
     */
    private volatile int failedCount = 0;

    /**
     * Created with the constructing thread's Looper, so the constructor must run on a thread that
     * has one; listener notifications and post-filter restores run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Guards the shared results list and the completion check in mergeImages, because captures can
     * come back on different threads.
     */
    private Object lock = new Object();

    Map<Integer, Map<String, Bitmap>> layerBitmaps = new HashMap<>(); //key1: 合图顺序， key2：layer类型， value: bitmap

    Map<Integer, Map<String, Object>> layerTracks = new HashMap<>();  //key1: 合图顺序， key2：layer类型， value: image.dom

    //合图中的待处理合成layer类型的各计数器
    Map<Integer, Integer> pendingCounts = new HashMap<>();

    public ImageMergeMananger(Context context, TaopaiParams params, EditorImageModuleManager moduleManager) {
        mContext = context;
        mParams = params;
        mModuleManager = moduleManager;
    }

    public EditorImageModuleManager getModuleManager() {
        return mModuleManager;
    }

    /**
     * Posting defers the listener to the handler's thread instead of running it on whichever
     * thread delivered the last capture.
     */
    private void notifyListenerAsync(final List<Image> result, CompleteListener listener) {
        mHandler.post(() -> {
            listener.onComplete(result);
        });
    }


    int getFailedCount() {
        synchronized (this) {
            return failedCount;
        }
    }

    void increaseFailedCount() {
        synchronized (this) {
            failedCount++;
        }
    }

    /**
     * 加载sticker layer时候调用的是异步的，所以用pendingCount记录是否有待处理的layer需要回调合成后的图片，
     */
    final void onLayerMerged(int sequence, String layerType, CaptureCallback callback,
                             Bitmap bitmap, MediaImage image, boolean needRecycle, Bitmap layerBitmap) {
        // Fills the placeholder that restoreSinglePhoto reserved for this layer, then counts down;
        // e.g. with Paster and Graffiti pending the count goes 2 to 1 to 0, and only the last
        // arrival triggers applyLayers.
        layerBitmaps.get(sequence).put(layerType, layerBitmap);
        pendingCounts.put(sequence, pendingCounts.get(sequence) - 1);
        if (0 == pendingCounts.get(sequence)) {
            if (layerBitmaps.get(sequence).size() > 0) {
                applyLayers(bitmap, image, sequence, needRecycle, callback);
            } else {
                callback.onCaptured(layerBitmap);
            }
        }
    }

    /**
     * Decodes from the image's load path, capped at the device's maximum bitmap size; a load error
     * reports a null capture instead of propagating.
     */
    public void loadImage(final MediaImage image, final int sequence, final CaptureCallback callback) {
        String path = image.getLoadPath();
        BitmapSize bitmapSize = BitmapSizeUtil.getMaxBitmapSize(mContext);
        ImageOptions options = new ImageOptions.Builder()
                .setMaxSizeCompat(bitmapSize.getWidth(), bitmapSize.getHeight())
                .build();
        ImageSupport.getImageBitmap(path, options)
                .subscribe(
                        drawable -> {
                            onImageLoaded(image, callback, sequence, drawable);
                        },
                        throwable -> {
                            ignoreError(throwable);
                            callback.onCaptured(null);
                        });
    }

    static final void ignoreError(Throwable throwable) throws Exception {
        //no op
    }

    final void onImageLoaded(final MediaImage image, final CaptureCallback callback,
                             final int sequence, BitmapDrawable drawable) throws Exception {
        Bitmap bitmap = drawable.getBitmap();
        if(null == bitmap) return;
        // A filter runs only when the filter resource names a directory. Unfiltered bitmaps go
        // straight to restoreSinglePhoto with needRecycle false, so applyLayers leaves the decoded
        // bitmap alone.
        if (image.getFilterRes() != null && image.getFilterRes().dir != null) {
            final ImageExporter exporter = new ImageExporter.Builder()
                    .setFilterRes(image.getFilterRes())
                    .setBitmap(bitmap)
                    .build(mContext);
            // The filtered bitmap arrives through the exporter callback rather than as a return
            // value, so the exporter is captured for release afterwards.
            exporter.setCallback(filteredBmp -> onImageExported(exporter, image, callback, sequence, filteredBmp));
            exporter.start();
        } else {
            restoreSinglePhoto(image, callback, sequence, bitmap, false);
        }
    }

    final void onImageExported(final ImageExporter exporter, final MediaImage image, final CaptureCallback callback,
                               final int sequence, final Bitmap filteredBmp) {
        // With no filtered output, the exporter is released and this image reports a null capture.
        if (filteredBmp == null) {
            exporter.release();
            callback.onCaptured(null);
            return;
        }

        // The restore is posted to the handler thread, and the exporter is released only after
        // restoreSinglePhoto has finished with the filtered bitmap. Passing true lets applyLayers
        // recycle that bitmap once it has been copied.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                restoreSinglePhoto(image, callback, sequence, filteredBmp, true);
                exporter.release();
            }
        });
    }


    @Nullable
    public static File getDraftFile(Context context, String bizCode, String draftId) {
        File taopai_draftBaseFile = new File(ContextCompat.getDataDir(context), TAOPAI_DRAFT_DIR_NAME);
        File bizCodeBaseFile = new File(taopai_draftBaseFile, bizCode);
        final File outputDir = new File(bizCodeBaseFile, draftId);
        // Both canonical-path checks must pass. For example, a draftId of "../x" resolves to
        // taopai_draft/x, which is outside the bizCode directory, so null is returned.
        if (!isInsideDir(taopai_draftBaseFile, outputDir) || !isInsideDir(bizCodeBaseFile, outputDir)) {
            return null;
        }
        // A path that passes the checks but does not exist on disk also yields null.
        if (outputDir.exists()) {
            return outputDir;
        }
        return null;
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling such as taopai_draft2 from matching the
            // prefix taopai_draft, and it also rejects the base directory itself. For example, a
            // draftId of "." resolves to the bizCode directory and returns false.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    @Nullable
    private Project1 loadDraftProject(String bizCode, String draftId) {

        // projectFile can be null here. Any exception from building the project is logged, and
        // null is returned so the caller falls back to the plain bitmap.
        final File projectFile = getDraftFile(mContext, bizCode, draftId);
        try {
            ProjectBuilder1 builder = ProjectBuilder1.fromFile(projectFile);
            return builder.build();
        } catch (Exception e) {
            Log.d("ImageMergeMananger", "restorePhotoDraft read draft error", e);
        }

        return null;
    }

    /**
     * Shared across all images and overwritten by each restoreSinglePhoto call; holds the layer
     * canvas size passed to mergeOverlay.
     */
    private int imageWidth = 0, imageHeight = 0;


    private void restoreSinglePhoto(final MediaImage image, final CaptureCallback callback, final int sequence,
                                    final Bitmap bitmap, final boolean needRecycle) {
        try {

            // 保存layer bitmap
            Map<String, Bitmap> layerBitmap = new LinkedHashMap<>();
            // Each call replaces this sequence's maps. LinkedHashMap keeps insertion order, and
            // that order is the order in which applyLayers draws the layers.
            layerBitmaps.put(sequence, layerBitmap);

            //保存 layer track
            Map<String, Object> layerTrack = new LinkedHashMap<>();
            layerTracks.put(sequence, layerTrack);

            // set absolute width and height to layers
            if (image.getOrientation() == 0 || image.getScaleMode() == 0) {
                this.imageWidth = bitmap.getWidth();
                this.imageHeight = bitmap.getHeight();
            } else {
                this.imageWidth = image.getOrientation();
                this.imageHeight = image.getScaleMode();
            }

            // Only images with a non-empty draft id read a project. The others reach the layer
            // step with an empty track map and get their bitmap back unchanged.
            if (image.getDraftId() != null && !"".equals(image.getDraftId())) {

                final Project1 project = loadDraftProject(mParams.bizScene, image.getDraftId());
                // A missing draft, or a root that is not a TrackGroup, returns the bitmap without
                // layers.
                if (project == null) {
                    callback.onCaptured(bitmap);
                    return;
                }
                final TrackGroup imageGroup = project.rootTrack instanceof TrackGroup ? (TrackGroup) project.rootTrack : null;
                if (!(imageGroup instanceof TrackGroup)) {
                    callback.onCaptured(bitmap);
                    return;
                }

                try {
                    Iterable<? extends Node> childNodes = imageGroup.getChildNodes();

                    // Shared by every TrackGroup child, so pasters from several groups accumulate
                    // in one list under the single "Paster" key.
                    List<Object> pasterList = new ArrayList();

                    for (Node node : childNodes) {
                        // A child that is not a Track throws here; the Throwable catch below turns
                        // that into the plain-bitmap fallback.
                        Track itemTrack = (Track) node;

                        if (itemTrack instanceof ImageTrack) {
                            // bg
                            // a malformed entry makes the whole draft fall back to the plain bitmap
                            if (itemTrack.getExtras() != null) {
                                String tagJson = itemTrack.getExtras().get("draft_key_tag");
                                if (!TextUtils.isEmpty(tagJson)) {
                                    // The parsed tags are discarded; the parse matters only
                                    // because a failure aborts the draft restore.
                                    JSON.parseArray(tagJson, Tag.class);
                                }
                            }
                            if (itemTrack.getExtras() != null) {
                            }
                        } else if (itemTrack instanceof TrackGroup) {//paster(s)
                            Iterable<? extends Node> childPasterNodes = itemTrack.getChildNodes();
                            for (Node pasterNode : childPasterNodes) {
                                pasterList.add((PasterTrack) pasterNode);
                            }
                            layerTracks.get(sequence).put("Paster", pasterList);
                        } else if (itemTrack instanceof FilterTrack) {
                            // filter
                            if (itemTrack.getExtras() != null) {
                                String filterJson = itemTrack.getExtras().get("draft_key_filter_info");
                                if (!TextUtils.isEmpty(filterJson) && !"null".equals(filterJson)) {
                                    // The parse result is discarded, as with the tags above; an
                                    // empty value or the literal "null" skips parsing.
                                    JSON.parseObject(filterJson, FilterRes1.class);
                                }
                            }
                        } else if (itemTrack instanceof DrawingTrack) {//graffiti, mosaic
                            // Drawing tracks are matched by name; a later track with the same name
                            // replaces the earlier one under its key.
                            if ("draft_key_graffiti".equals(itemTrack.getName())) {
                                layerTracks.get(sequence).put("Graffiti", itemTrack);
                            } else if ("draft_key_mosaic".equals(itemTrack.getName())) {
                                layerTracks.get(sequence).put("Mosaic", itemTrack);
                            }
                        }

                    }
                } catch (Throwable e) {
                    Log.e("ImageMergeMananger", "restoreSinglePhotoDraft error", e);
                    callback.onCaptured(bitmap);
                    return;
                }
            }

            // The pending count is set to the full number of layer types before any request
            // starts. For example, with 3 layers, even callbacks that arrive during the loop
            // cannot reach zero until all 3 have reported.
            if (layerTracks.get(sequence).size() > 0) {
                pendingCounts.put(sequence, layerTracks.get(sequence).size());
                // Iterates over a copy of the keys because a rejected layer is removed from the
                // map inside the loop.
                for (String layerType : new ArrayList<>(layerTracks.get(sequence).keySet())) {
                    // The null placeholder reserves this layer's slot in draw order; applyLayers
                    // skips any slot that is still null.
                    layerBitmaps.get(sequence).put(layerType, null);
                    boolean layerMerged = mModuleManager.mergeOverlay(layerType, mContext, sequence,
                            imageWidth, imageHeight, layerTracks.get(sequence).get(layerType),
                            (bitmapForLayer) -> {
                                onLayerMerged(sequence, layerType, callback, bitmap, image, needRecycle, bitmapForLayer);
                            });
                    // When mergeOverlay returns false, the layer is counted down here instead of
                    // in onLayerMerged. If it was the last one outstanding, the merge runs
                    // immediately with whatever layers have already arrived.
                    if (!layerMerged) {
                        layerTracks.get(sequence).remove(layerType);
                        pendingCounts.put(sequence, pendingCounts.get(sequence) - 1);
                        if (0 == pendingCounts.get(sequence)) {
                            applyLayers(bitmap, image, sequence, needRecycle, callback);
                        }
                    }
                }
            } else {
                // With no layers to merge, the bitmap is reported unchanged.
                callback.onCaptured(bitmap);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            callback.onCaptured(null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            callback.onCaptured(null);
        }
    }

    /**
     * Each image keeps its list index as its sequence, which keys the per-image maps and the
     * result's order. An empty list schedules nothing, so the listener is not called.
     */
    public void mergeImages(final List<MediaImage> photos, CompleteListener listener) {

        final List<Image> results = new ArrayList<>();

        // sending requests
        failedCount = 0;
        for (int i = 0; i < photos.size(); i++) {
            final MediaImage mediaImage = photos.get(i);
            final Image image = new Image();
            image.setSequence(i);
            final int sequence = i;
            // The serial executor starts the loads one at a time in list order, but their captures
            // can complete later and on other threads.
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    loadImage(mediaImage, sequence, new CaptureCallback() {
                        @Override
                        public void onCaptured(Bitmap bitmap) {
                            if (null != bitmap) {
                                long postfix = System.currentTimeMillis();
                                // Unqualified hashCode() here belongs to the anonymous
                                // CaptureCallback, and it is added to the millisecond time before
                                // conversion to a string; for example, 1000 + 42 gives "1042".
                                String name = String.valueOf(postfix + hashCode());

                                String path = DiskLruCacheHelper.saveBitmap(mContext, bitmap, name);
                                image.setPath(path);
                                image.setOriginalPath(mediaImage.getLoadPath());
                                // The bitmap is recycled once written to the disk cache; only its
                                // saved path is kept.
                                bitmap.recycle();
                            }

                            // Captures can arrive on different threads, so the result list, failure
                            // count and completion check share one lock.
                            synchronized (lock) {
                                if (null != bitmap) {
                                    results.add(image);
                                } else {
                                    increaseFailedCount();
                                }
                                // The batch completes when successes plus failures cover every
                                // photo. For example, with 3 photos, 2 saved and 1 failed, 2 + 1 =
                                // 3, so the listener receives the 2 saved images sorted by Image's
                                // natural order.
                                if (results.size() == photos.size() || getFailedCount() + results.size() == photos.size()) {
                                    Collections.sort(results);
                                    notifyListenerAsync(results, listener);
                                }
                            }

                        }
                    });
                }
            });
        }


    }

    /**
     * Calls the listener synchronously on the current thread, unlike notifyListenerAsync.
     */
    static final void dispatchComplete(CompleteListener completeListener, List<Image> results) {
        completeListener.onComplete(results);
    }

    private void applyLayers(Bitmap bitmap, MediaImage image, int sequence, boolean needRecycle,
                             CaptureCallback callback) {
        // A mutable ARGB_8888 copy is drawn on, so the input bitmap is left unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas resultCanvas = new Canvas(result);
        boolean noLayerSize = image.getOrientation() == 0 || image.getScaleMode() == 0;
        // The scale maps layer coordinates, which are sized to orientation x scaleMode, onto the
        // bitmap. For example, a 2160-wide bitmap with orientation 1080 gives scaleX 2, so a layer
        // drawn at 0,0 spans the full width.
        float scaleX = noLayerSize ? 1f : (float)bitmap.getWidth() / (float)image.getOrientation();
        float scaleY = noLayerSize ? 1f : (float)bitmap.getHeight() / (float)image.getScaleMode();

        resultCanvas.scale(scaleX, scaleY);

        // Layers are drawn in insertion order, and each is recycled right after drawing; null or
        // already-recycled slots are skipped.
        for(Bitmap layerBmp : layerBitmaps.get(sequence).values()) {
            if(null != layerBmp && !layerBmp.isRecycled()) {
                resultCanvas.drawBitmap(layerBmp, 0, 0, null);
                layerBmp.recycle();
            }
        }
        // disposing
        layerTracks.remove(sequence);
        layerBitmaps.remove(sequence);
        // The callback receives the copy, so recycling the source afterwards does not affect the
        // result.
        callback.onCaptured(result);

        if(null != bitmap && needRecycle) {
            bitmap.recycle();
        }

    }
}
