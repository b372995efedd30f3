// Stand-in for the phone's media store (the system's MediaProvider behind the "media" authority), which
// Robolectric lacks: it lists the photos and videos of one folder, named by the system property "media.dir"
// (a test sets it) or else the environment variable MEDIA_DIR (a run sets it). .jpg/.jpeg/.png files are
// images (their size read by BitmapFactory), .mp4 files videos (length and size read by the metadata
// retriever, whose stand-in reads files the muxer stand-in wrote); the folder is the one bucket, and a
// file's date is its last change. Each query first lists the files new to the folder, as the phone's media
// scanner does, then is answered from one "files" table as the platform does: .../images/media,
// .../video/media or .../file, with an id appended: that row. A row's file opens through openFile. An insert
// adds the row of a new .jpg of the folder, as a camera app is handed for its photo (it writes the file through
// openFile); a delete drops a row. With no folder set the store is empty.
package com.outside.shadow;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocalMediaStore extends ContentProvider {
    /** The system property naming the folder of photos and videos. */
    public static final String DIR_PROPERTY = "media.dir";
    /** The environment variable naming the folder when the property is not set. */
    public static final String DIR_ENV = "MEDIA_DIR";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER, media_type INTEGER, duration INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER)");
        return true;
    }

    /** The folder named by the system property, else by the environment variable; null or empty for none. */
    private static String folder() {
        return System.getProperty(DIR_PROPERTY, System.getenv(DIR_ENV));
    }

    /** Lists the folder's files not listed yet, as the phone's media scanner finds new files. */
    private synchronized void scan() {
        String folder = folder();
        File[] files = TextUtils.isEmpty(folder) ? null : new File(folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && DatabaseUtils.queryNumEntries(db, "files", "_data=?", new String[] { file.getPath() }) == 0) {
                    add(file);
                }
            }
        }
    }

    private void add(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ContentValues v = new ContentValues();
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            v.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            v.put("mime_type", ext.equals("png") ? "image/png" : "image/jpeg");
            v.put("width", bounds.outWidth);
            v.put("height", bounds.outHeight);
        } else if (ext.equals("mp4")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                v.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                v.put("mime_type", "video/mp4");
                v.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                v.put("width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                v.put("height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                return;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        } else {
            return;
        }
        v.put("_data", file.getPath());
        v.put("_display_name", name);
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("_size", file.length());
        v.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        v.put("bucket_display_name", file.getParentFile().getName());
        v.put("datetaken", file.lastModified());
        v.put("date_added", file.lastModified() / 1000);
        db.insert("files", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // content://media/external/{images/media, video/media, file}[/<id>]
        scan();
        List<String> path = uri.getPathSegments();
        List<String> values = new ArrayList<>(args == null ? Collections.<String>emptyList() : Arrays.asList(args));
        String where = TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")";
        if (path.contains("images") || path.contains("video")) {
            where += " AND media_type=?";
            values.add(String.valueOf(path.contains("images") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where += " AND _id=?";
            values.add(last);
        }
        return db.query("files", projection, where, values.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String folder = folder();
        if (TextUtils.isEmpty(folder)) {
            return null;
        }
        ContentValues v = new ContentValues(values);
        v.put("_data", new File(folder, System.currentTimeMillis() + ".jpg").getPath());
        v.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        v.put("mime_type", "image/jpeg");
        return ContentUris.withAppendedId(uri, db.insert("files", null, v));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", "_id=?", new String[] { uri.getLastPathSegment() });
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
