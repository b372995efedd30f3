/*
 * Resolves font names to Typefaces. Names added through registerFont map to URI strings, which
 * load from app assets (relative URIs or the assets scheme) or from font resources (the
 * android.resource scheme). Names with no entry fall back to the three generic system families.
 * resolve tries candidate names in order and returns the first that loads. The name map and the
 * asset cache are each guarded by their own monitor, held only for map access, so file loading
 * runs outside any lock.
 */
package com.taobao.tixel.android.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.LruCache;

import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.api.font.FontRegistrar;

import java.io.File;
import java.util.HashMap;

public class DefaultTypefaceResolver extends TypefaceResolver implements FontRegistrar {

    private static final String ASSETS_SCHEME = "assets";
    public static final String FONT_FAMILY_MONOSPACE = "monospace";
    public static final String FONT_FAMILY_SANS_SERIF = "sans-serif";
    public static final String FONT_FAMILY_SERIF = "serif";
    private final Tracker tracker;
    private final Context context;

    @GuardedBy("{self}")
    private final HashMap<String, String> fontPaths = new HashMap<>();
    @GuardedBy("{self}")
    private final LruCache<String, Typeface> typefaceCache = new LruCache<>(4);

    public DefaultTypefaceResolver(Context context, Tracker tracker) {
        this.context = context;
        this.tracker = tracker;
    }

    @Nullable
    private Typeface findTypeface(@NonNull String name) {
        String uriString;

        synchronized (fontPaths) {
            uriString = fontPaths.get(name);
        }

        // A registered name never falls back to the generic families: if "serif" is registered and
        // its source fails to load, the result is null rather than Typeface.SERIF.
        if (null != uriString) {
            try {
                return loadFromUri(uriString);
            } catch (Exception ex) {
                return null;
            }
        } else {
            switch (name) {
                case FONT_FAMILY_MONOSPACE:
                    return Typeface.MONOSPACE;
                case FONT_FAMILY_SANS_SERIF:
                    return Typeface.SANS_SERIF;
                case FONT_FAMILY_SERIF:
                    return Typeface.SERIF;
                default:
                    return null;
            }
        }
    }

    private Typeface loadFromUri(@NonNull String uriString) throws Exception {
        final Uri uri = Uri.parse(uriString);
        // A relative string such as "fonts/a.ttf" is used as the asset path as is; any scheme
        // other than the two below yields null.
        if (uri.isRelative()) {
            final String path = uri.getPath();
            return null != path ? loadFromAssets(path) : null;
        }

        final String scheme = uri.getScheme();
        if (null == scheme) {
            return null;
        }

        final String path = uri.getPath();
        switch (scheme) {
            case "android.resource":
                return loadFromResource(path);
            case ASSETS_SCHEME:
                return loadFromAssets(path.startsWith(File.separator) ? path.substring(1) : path);
        }
        return null;
    }

    @Nullable
    private Typeface loadFromAssets(@NonNull String path) throws Exception {

        synchronized (typefaceCache) {
            final Typeface typeface = typefaceCache.get(path);
            if (null != typeface) {
                return typeface;
            }
        }

        // The lookup and the creation are not atomic, so two concurrent misses may each load the
        // file, and the later put replaces the earlier entry.
        final Typeface typeface = Typeface.createFromAsset(
            context.getAssets(),
            path
        );
        synchronized (typefaceCache) {
            typefaceCache.put(path, typeface);
        }
        return typeface;

    }

    private Typeface loadFromResource(@NonNull String uri) {
        final String id = uri.startsWith(File.separator) ? uri.substring(1) : uri;
        final int resourceId = Integer.parseInt(id);
        return ResourcesCompat.getFont(context, resourceId);
    }

    @Override
    public Typeface resolve(String[] fonts) {
        if (null != fonts) {
            //select a suitable font from the specified list of candidates.
            for (String font : fonts) {
                if (font != null) {
                    Typeface typeface = findTypeface(font);
                    if (typeface != null) {
                        return typeface;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void registerFont(String key, String source) {
        // A later registration for the same key replaces the earlier source; cached typefaces
        // stay, keyed by their own paths.
        synchronized (fontPaths) {
            fontPaths.put(key, source);
        }
    }
}
