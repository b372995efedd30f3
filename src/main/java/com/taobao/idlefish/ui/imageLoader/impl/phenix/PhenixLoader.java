/*
 * Loads images for the app. load checks an LruCache keyed by the source plus any resize size; on a
 * miss it decodes on a two-thread pool, caches the bitmap and posts delivery to the main thread.
 * Delivery wraps the bitmap in a drawable, sets it on the ImageView with the request's scale type,
 * and reports the size or the failure to the listener. preload decodes a list of sources into the
 * same cache. The start-up stages set the fallback context, create the pool and register
 * memory-trim callbacks, and executor() creates the pool lazily if a load comes first.
 */
package com.taobao.idlefish.ui.imageLoader.impl.phenix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.taobao.idlefish.protocol.image.ICancelable;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleAdapter;
import com.taobao.idlefish.protocol.image.ImagePreloadListener;
import com.taobao.idlefish.ui.imageLoader.loader.ImageLoaderWrapper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's image loader: decodes a request's source (a resource id, a file or file path, a
 * content/file/resource uri, or an http(s) url) off the main thread, keeps decoded bitmaps in a
 * memory cache, and hands the drawable to the request's listener and ImageView on the main thread.
 */
public class PhenixLoader {

    /**
     * Fallback context for requests and preloads that carry none; it stays null until preInit
     * runs.
     */
    private Application mApp;
    /**
     * Created once, either by prepare or lazily by executor(). Both methods synchronize on this
     * loader, so only one pool is made.
     */
    private ExecutorService mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The capacity is an eighth of the maximum heap, counted in bytes because sizeOf returns each
     * bitmap's byte count, and it is capped to fit an int. For example, a 256 MB heap gives a 32
     * MB cache, and a 1000x1000 ARGB_8888 bitmap uses 4,000,000 bytes of it.
     */
    private final LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Drops the memory cache when an activity is destroyed under memory pressure; registered by
     * the staged start-up.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallback = new PActivityLifecycleAdapter() {
        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only a destruction that is neither a finish nor a configuration change trims the
            // cache.
            if (activity.isFinishing() || activity.isChangingConfigurations()) {
                return;
            }
            // Evicts the least recently used entries down to half the budget; maxSize itself is
            // unchanged, so the cache can grow back afterwards.
            mMemCache.trimToSize(mMemCache.maxSize() / 2);
        }
    };

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallback() {
        return mLifecycleCallback;
    }

    /**
     * One-step start-up: every stage in order.
     */
    public void init(Application application) {
        // Order matters: preInit sets the fallback context before anything uses it, and prepare
        // makes the pool. The prepare call inside buildWithFlowMonitor then does nothing, because
        // the pool already exists.
        preInit(application);
        prepare(application);
        initBusiness(application);
        otherInits(application);
        buildWithFlowMonitor(application);
    }

    public void preInit(Application application) {
        mApp = application;
    }

    public synchronized void prepare(Application application) {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2);
        }
    }

    public void initBusiness(Application application) {
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_MODERATE and higher levels such as COMPLETE empty the whole cache;
                // lower levels, including the ones sent while the app is running, leave it alone.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
                    clearCache();
                }
            }

            @Override
            public void onConfigurationChanged(android.content.res.Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                clearCache();
            }
        });
    }

    public void otherInits(Application application) {
    }

    public void buildWithFlowMonitor(Application application) {
        prepare(application);
    }

    public void clearCache() {
        mMemCache.evictAll();
    }

    private synchronized ExecutorService executor() {
        if (mExecutor == null) {
            mExecutor = Executors.newFixedThreadPool(2);
        }
        return mExecutor;
    }

    private Context context(ImageLoaderWrapper request) {
        // A request without its own context falls back to the application, which is null before
        // preInit.
        return request.context != null ? request.context : mApp;
    }

    /**
     * Starts one request; the returned handle cancels its delivery.
     */
    public ICancelable load(final ImageLoaderWrapper request, final ImageView view) {
        final Context context = context(request);
        final Object source = request.resolvedSource();
        if (request.listener != null) {
            // Fired on the caller's thread before the cache check, so even a cache hit reports
            // start and then complete.
            request.listener.onLoadingStart();
        }
        if (view != null) {
            // The placeholder is set even on a cache hit, where deliver replaces it within the
            // same call.
            if (request.placeHolder != null) {
                view.setImageDrawable(request.placeHolder);
            } else if (request.placeHolderRes != 0) {
                view.setImageResource(request.placeHolderRes);
            }
        }
        final String key = keyOf(source, request);
        // skipMemCache skips only this read; a decoded bitmap is still put into the cache under
        // the same key.
        Bitmap cached = key != null && !request.skipMemCache ? mMemCache.get(key) : null;
        if (cached != null) {
            deliver(request, view, cached, null);
            // A cache hit is delivered synchronously on the calling thread and returns no cancel
            // handle, so callers must accept null here.
            return null;
        }
        if (key != null && request.memCacheMissListener != null) {
            request.memCacheMissListener.onMemoryMissed(key);
        }
        // A one-element array gives the worker, the posted delivery and the cancel handle a shared
        // mutable flag.
        final boolean[] cancelled = new boolean[1];
        final Future<?> future = executor().submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    // onlyCache turns a cache miss into a failure without decoding, and the
                    // listener receives it as onLoadingFailed.
                    if (request.onlyCache) {
                        throw new IllegalStateException("not in cache: " + source);
                    }
                    bitmap = decode(context, source, request);
                    if (bitmap == null) {
                        throw new IllegalArgumentException("cannot decode: " + source);
                    }
                    if (key != null) {
                        mMemCache.put(key, bitmap);
                    }
                } catch (Throwable e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled[0]) {
                            // The flag is checked on the main thread just before delivery, so a
                            // cancel that comes after decoding has finished still stops the view
                            // update and the callbacks.
                            deliver(request, view, result, failure);
                        }
                    }
                });
            }
        });
        return new ICancelable() {
            @Override
            public void cancel() {
                cancelled[0] = true;
                // A task that has already finished has posted its delivery, so it is the flag
                // above, not the future, that stops that delivery.
                future.cancel(true);
            }
        };
    }

    public void preload(final Context ctx, final ImagePreloadListener listener, final Object... sources) {
        final Context context = ctx != null ? ctx : mApp;
        executor().execute(new Runnable() {
            @Override
            public void run() {
                final List<String> hosts = new ArrayList<>();
                final List<String> failed = new ArrayList<>();
                int total = sources != null ? sources.length : 0;
                for (int i = 0; i < total; i++) {
                    // Preload keys are String.valueOf(source), with no resize part and no
                    // absolute-path conversion for Files. They therefore match load's keys only
                    // for non-File sources loaded without a resizeOption.
                    String key = String.valueOf(sources[i]);
                    try {
                        Bitmap bitmap = decode(context, sources[i], null);
                        if (bitmap != null) {
                            mMemCache.put(key, bitmap);
                            hosts.add(key);
                        } else {
                            failed.add(key);
                        }
                    } catch (Throwable e) {
                        failed.add(key);
                    }
                    if (listener != null) {
                        // Called on the worker thread after each source, with the lists as they
                        // stand so far; the last argument stays true while nothing has failed.
                        listener.onProgress(total, hosts, failed, failed.isEmpty());
                    }
                }
                if (listener != null) {
                    listener.onPreloadComplete(total, hosts, failed, failed.isEmpty());
                }
            }
        });
    }

    private void deliver(ImageLoaderWrapper request, ImageView view, Bitmap bitmap, Throwable error) {
        if (bitmap == null) {
            if (request.listener != null) {
                request.listener.onLoadingFailed(error);
            }
            return;
        }
        Context context = context(request);
        // The context's resources give the drawable the display density; without a context, the
        // older constructor is used.
        Drawable drawable = context != null ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
        if (view != null) {
            if (request.scaleType != null) {
                view.setScaleType(request.scaleType);
            }
            view.setImageDrawable(drawable);
        }
        if (request.listener != null) {
            request.listener.onLoadingComplete(bitmap.getWidth(), bitmap.getHeight(), drawable);
        }
    }

    private static String keyOf(Object source, ImageLoaderWrapper request) {
        if (source == null) {
            return null;
        }
        // Files are keyed by absolute path, so a File and its path string share an entry. With a
        // resize option the size is appended, so "/sdcard/a.jpg" at 200x100 becomes
        // "/sdcard/a.jpg#200x100".
        String key = source instanceof File ? ((File) source).getAbsolutePath() : String.valueOf(source);
        if (request.resizeOption != null) {
            key += "#" + request.resizeOption.width + "x" + request.resizeOption.height;
        }
        return key;
    }

    private static Bitmap resized(Bitmap bitmap, ImageLoaderWrapper request) {
        // Scaling needs both sides to be positive; a zero or negative side keeps the decoded size,
        // although keyOf still adds that size to the key.
        if (bitmap != null && request != null && request.resizeOption != null
                && request.resizeOption.width > 0 && request.resizeOption.height > 0) {
            return Bitmap.createScaledBitmap(bitmap, request.resizeOption.width, request.resizeOption.height, true);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Object source, ImageLoaderWrapper request) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An Integer source is taken as a resource id and decoded from the context's resources.
        if (source instanceof Integer) {
            return resized(BitmapFactory.decodeResource(context.getResources(), (Integer) source, options), request);
        }
        if (source instanceof File) {
            return resized(BitmapFactory.decodeFile(((File) source).getAbsolutePath(), options), request);
        }
        if (source == null) {
            return null;
        }
        String s = source.toString();
        Uri uri = Uri.parse(s);
        String scheme = uri.getScheme();
        InputStream in;
        // A string without a scheme is read as a file path. http and https go over the network
        // with 15-second connect and read timeouts, and any other scheme goes through the
        // ContentResolver.
        if (scheme == null) {
            return resized(BitmapFactory.decodeFile(s, options), request);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(s).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            in = connection.getInputStream();
        } else {
            in = context.getContentResolver().openInputStream(uri);
        }
        try {
            return resized(BitmapFactory.decodeStream(in, null, options), request);
        } finally {
            // The stream is closed even when decoding throws; a null stream from the resolver is
            // skipped here.
            if (in != null) {
                in.close();
            }
        }
    }
}
