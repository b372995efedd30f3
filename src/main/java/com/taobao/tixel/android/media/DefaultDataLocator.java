/*
 * Identifies a media source either by file path or by a content Uri with a Context and an optional
 * MIME type. Each constructor sets the fields it does not take to null, and toString reports the
 * path if present, otherwise the Uri.
 */
package com.taobao.tixel.android.media;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.media.DataLocator;

import java.io.File;

public class DefaultDataLocator implements DataLocator {
    final File path;
    final Context context;
    final Uri uri;
    final String mime;

    public DefaultDataLocator(@NonNull String path) {
        this(new File(path));
    }

    public DefaultDataLocator(@NonNull File file) {
        this.path = file;
        context = null;
        uri = null;
        mime = null;
    }

    /**
     * Keeps both a file path and a Context/Uri pair, with no MIME type.
     */
    public DefaultDataLocator(String path, Context context, Uri uri) {
        this.path = new File(path);
        this.context = context;
        this.uri = uri;
        this.mime = null;
    }

    public DefaultDataLocator(@NonNull Context context, @NonNull Uri uri) {
        // A null mime here means the type is left unspecified.
        this(context, uri, null);
    }

    public DefaultDataLocator(@NonNull Context context, @NonNull Uri uri, @Nullable String mime) {
        this.path = null;
        this.context = context;
        this.uri = uri;
        this.mime = mime;
    }

    @Override
    public String toString() {
        return null != path ? path.toString() : uri.toString();
    }
}
