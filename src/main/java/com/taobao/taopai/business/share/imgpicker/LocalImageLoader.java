/*
 * Loads local image files in the background into a shared bitmap cache of 10 MB and shows them in
 * ImageViews. loadImage either sets a cached bitmap at once or records the view under its path
 * and, unless that path is already being decoded, starts an AsyncTask, so several views asking for
 * one path share a single decode. The task decodes and scales the image, caches it, then on the
 * main thread gives the bitmap to each live view whose latest requested path still matches.
 */
package com.taobao.taopai.business.share.imgpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.taopai.business.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class LocalImageLoader {

    /**
     * Views waiting on each path, held weakly so a pending load does not keep a discarded view
     * alive; the entry is dropped when that path's load finishes.
     */
    HashMap<String, HashSet<WeakReference<ImageView>>> viewsByPath = new HashMap<String, HashSet<WeakReference<ImageView>>>();
    /**
     * The last path each view asked for. A reused view may be asked for a new path before an older
     * load ends, so delivery checks this first.
     */
    WeakHashMap<ImageView, String> viewPaths = new WeakHashMap<ImageView, String>();

    ImageCache cache;
    /**
     * Measured in bytes, because sizeOf returns getByteCount: 10 * 1024 * 1024 = 10485760.
     */
    int cacheSize = 10 * 1024 * 1024;

    LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * Paths with a decode in flight, so repeat requests join the waiting set instead of starting a
     * second task.
     */
    HashSet<String> loadingPaths = new HashSet<String>();

    private LocalImageLoader() {
        cache = new ImageCache(cacheSize);
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * builds the single instance once.
     */
    private static class InstanceHolder {
        private static LocalImageLoader instance = new LocalImageLoader();
    }

    public static LocalImageLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only cleared weak references are pruned from the set, as a side effect of collectLiveViews;
     * clearing the returned list leaves the live entries in place.
     */
    private int countAndRemoveViews(String imgPath) {
        ArrayList<ImageView> views = collectLiveViews(imgPath);
        int count = views.size();
        views.clear();
        return count;
    }

    private ArrayList<ImageView> collectLiveViews(String imgPath) {
        ArrayList<ImageView> list = new ArrayList<ImageView>();
        HashSet<WeakReference<ImageView>> set = viewsByPath.get(imgPath);
        if (set != null) {
            for (Iterator<WeakReference<ImageView>> it = set.iterator(); it.hasNext();) {
                WeakReference<ImageView> next = it.next();
                if (next.get() != null) {
                    list.add(next.get());
                } else {
                    it.remove();
                }
            }

        }
        return list;
    }

    public boolean loadImage(String imgPath, ImageView imageView) {
        // On a hit the bitmap is shown synchronously and true is returned; every miss returns
        // false.
        Bitmap bitmap = (Bitmap) cache.get(imgPath);
        if (bitmap == null) {
            WeakReference<ImageView> viewRef = new WeakReference<ImageView>(imageView);
            viewPaths.put(imageView, imgPath);
            HashSet<WeakReference<ImageView>> set = viewsByPath.get(imgPath);
            if (set == null) {
                set = new HashSet<WeakReference<ImageView>>();
                viewsByPath.put(imgPath, set);
            }
            set.add(viewRef);

            // The view is already in the waiting set, so the running task will serve it.
            if (loadingPaths.contains(imgPath)) {
                // already loading
                return false;
            }
            loadingPaths.add(imgPath);

            Holder holder = new Holder();
            holder.viewRef = viewRef;
            holder.imgPath = imgPath;
            holder.cacheKey = imgPath;
            new ImageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
            return false;
        } else {
            viewPaths.put(imageView, imgPath);
            imageView.setImageBitmap(bitmap);
            return true;
        }
    }

    class Holder {
        WeakReference<ImageView> viewRef;
        String cacheKey;
        String imgPath;
    }

    class ImageLoadTask extends AsyncTask<Holder, Void, Bitmap> {

        Holder holder;

        private boolean outOfMemory = false;

        @Override
        protected Bitmap doInBackground(Holder... params) {
            return decodeBitmap(params);
        }

        /**
         * The full-size decode can throw OutOfMemoryError, which is caught and flagged for a
         * toast. The scaled copy is cached from the worker thread, which LruCache's internal
         * locking allows.
         */
        protected Bitmap decodeBitmap(Holder... params) {
            holder =  params[0];
            String imgPath = holder.imgPath;
            String cacheKey = holder.cacheKey;
            Bitmap bitmap;
            try{
                bitmap = BitmapFactory.decodeFile(imgPath);
            } catch (OutOfMemoryError ex){
                outOfMemory = true;
                return null;
            }

            if (bitmap != null) {
                int maxLength = 320;
                Bitmap scaledBitmap = MediaUtil.scaleBitmap(bitmap, maxLength);
                cache.put(cacheKey, scaledBitmap);
                return scaledBitmap;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Only the view from the request that started the task can show the toast.
            if (bitmap ==  null && outOfMemory){
                ImageView imageView = holder.viewRef.get();
                if (imageView != null){
                    Context context = imageView.getContext();
                    if (context != null){
                        ToastUtil.showToast(context,"图片太大了，内存爆掉了~试试非原图加载哦~");
                    }
                }
            }

            String key = holder.cacheKey;
            int count = countAndRemoveViews(key);
            // Clearing the in-flight mark lets a later request for this path start a fresh load.
            loadingPaths.remove(key);
            if (count <= 0 && bitmap ==null) {
                // just remove this key from viewsByPath
                viewsByPath.remove(key);
                return;
            }
            ArrayList<ImageView> views = collectLiveViews(key);
            if (views.size() == 0) {
                return;
            }
            for (ImageView v : views) {
                String viewPath = viewPaths.get(v);
                // A view that asked for a.jpg and then b.jpg maps to b.jpg, so a.jpg's result
                // skips it.
                if (viewPath != null && viewPath.equals(key)) {
                    if (v != null) {
                        boolean descentView = true;
                        try{
                            // A Boolean false tag suppresses the image. A tag of another type
                            // throws ClassCastException, and a null tag throws
                            // NullPointerException on unboxing; in both cases descentView stays
                            // true.
                            descentView = (Boolean) v.getTag();
                        }catch (Exception e){
                            // no boolean tag: keep showing the bitmap
                        }
                        if (descentView){
                            v.setImageBitmap(bitmap);
                        }
                    }
                    viewPaths.remove(v);
                }
            }
            views.clear();
            viewsByPath.remove(key);
        }
    }

    class ImageCache extends LruCache {
        public ImageCache(int maxSize) {
            super(maxSize);
        }

        /**
         * For an ARGB_8888 bitmap this is four bytes per pixel, so a 320 by 320 image costs 409600
         * bytes and about 25 fit in the budget.
         */
        protected int sizeOfBitmap(String key, Bitmap value) {
            return value.getByteCount();
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            return sizeOfBitmap((String) key, (Bitmap) value);
        }
    }

    /**
     * Tasks still running finish against empty maps, find no waiting views and deliver nothing,
     * though their scaled bitmap is still cached.
     */
    public void clear() {
        viewPaths.clear();
        viewsByPath.clear();
        taskQueue.clear();
        cache.evictAll();
    }

    public void destroy() {
        clear();
    }

}
