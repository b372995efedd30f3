package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.taobao.taopai.business.image.album.loader.ImageCursorHelper;
import com.taobao.taopai.business.image.edit.entities.MediaImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryLoaderTest {

    /** The device's media store: one "files" table answering the queries as the platform does. */
    public static class MediaStoreProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER, media_type INTEGER,"
                    + " bucket_id TEXT, datetaken INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void addFile(MediaStoreProvider store, String name, int mediaType, long size, long taken) {
        ContentValues v = new ContentValues();
        v.put("_data", "/sdcard/DCIM/" + name);
        v.put("_display_name", name);
        v.put("mime_type", mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image/jpeg" : "video/mp4");
        v.put("width", 640);
        v.put("height", 480);
        v.put("_size", size);
        v.put("media_type", mediaType);
        v.put("bucket_id", "camera");
        v.put("datetaken", taken);
        store.insert(MediaStore.Files.getContentUri("external"), v);
    }

    /** The gallery's photos, as its loader lists them. */
    public static List<MediaImage> loadImages() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<MediaImage> loaded = new ArrayList<>();
        ImageCursorHelper helper = new ImageCursorHelper(activity, new ImageCursorHelper.LoaderCallback() {
            @Override
            public void onLoadFinished(List<MediaImage> mediaImages) {
                loaded.addAll(mediaImages);
            }

            @Override
            public void onLoaderReset() {
            }
        });
        helper.loadImages(null);
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return loaded;
    }

    @Test
    public void listsTheImagesOfTheMediaStoreNewestFirst() throws Exception {
        MediaStoreProvider store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        addFile(store, "old.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 1000, 1);
        addFile(store, "new.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 1000, 3);
        addFile(store, "clip.mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 1000, 2);
        addFile(store, "empty.jpg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0, 4);

        List<MediaImage> loaded = loadImages();
        assertEquals(2, loaded.size());
        assertEquals("new.jpg", loaded.get(0).getDisplayName());
        assertEquals("/sdcard/DCIM/old.jpg", loaded.get(1).getPath());
        assertEquals(640, loaded.get(1).getWidth());
    }
}
