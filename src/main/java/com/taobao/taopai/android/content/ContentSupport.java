package com.taobao.taopai.android.content;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider access that tolerates a provider refusing the query.
 */
public class ContentSupport {
    private static final String TAG = "ContentSupport";

    /**
     * The provider's cursor, or null when it has none or refuses (e.g. a missing storage
     * permission).
     */
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "query " + uri + " failed", e);
            return null;
        }
    }
}
