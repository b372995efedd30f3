/*
 * Checks LocalVideoScanner's filtering, ordering and limit against two content providers installed
 * under MediaStore's authority. FakeMediaStore answers with four fixed rows. LocalMediaStore
 * serves the files of a temporary folder. The first test sets a duration window and expects short
 * and empty rows dropped, newest first, then caps the result with a limit. The second writes a
 * clip and a photo into one folder and expects the scanner to find the video and the gallery
 * loader the photo. FakeMediaStore is public and static because VideoPickerActivityTest installs
 * it too.
 */
package com.taobao.taopai.business.record.videopicker;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.outside.shadow.LocalMediaStore;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.image.ImageGalleryLoaderTest;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.record.model.VideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoScannerTest {
    /**
     * Holds the clip and photo written by the second test; removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's videos: MediaStore answers with rows sorted by DATE_ADDED, as asked. */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, so its columns are exactly the ones the
            // scanner asked for, in its order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // a.mp4 lasts 1000 ms, below the 3000 ms minimum the first test sets.
            addRow(cursor, projection, 1, "/sdcard/a.mp4", 100, 1000, 1000);    // too short
            addRow(cursor, projection, 2, "/sdcard/b.mp4", 200, 1000, 5000);
            // c.mp4 has size 0. It must be dropped even though its 5000 ms duration is inside the
            // window.
            addRow(cursor, projection, 3, "/sdcard/c.mp4", 300, 0, 5000);       // empty file
            addRow(cursor, projection, 4, "/sdcard/d.mp4", 400, 1000, 8000);
            return cursor;
        }

        private void addRow(MatrixCursor cursor, String[] projection, long id, String path, long added, long size, long duration) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            // One value is added per projected column, in projection order, since RowBuilder.add
            // fills columns left to right. Each branch of the switch must therefore add exactly
            // one value.
            for (String column : projection) {
                switch (column) {
                    case MediaStore.Video.VideoColumns._ID: row.add(id); break;
                    case MediaStore.Video.VideoColumns.DATA: row.add(path); break;
                    case MediaStore.Video.VideoColumns.SIZE: row.add(size); break;
                    case MediaStore.Video.VideoColumns.DATE_ADDED: row.add(added); break;
                    case MediaStore.Video.VideoColumns.DURATION: row.add(duration); break;
                    case MediaStore.Video.VideoColumns.MIME_TYPE: row.add("video/mp4"); break;
                    // Columns with no fixed value get 0, so every row keeps one value per column.
                    default: row.add(0);
                }
            }
        }

        /**
         * Writes and type lookups do nothing; the tests only query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void listsDeviceVideosNewestFirstWithinDurationRangeAndLimit() {
        // Installed under MediaStore.AUTHORITY, so the scanner's resolver queries for media reach
        // this provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        LocalVideoScanner scanner = new LocalVideoScanner(RuntimeEnvironment.getApplication());
        scanner.setMinDuration(3000);
        // The window is 3000 to 60000 ms. Of the four rows, b (5000) and d (8000) pass; a is too
        // short and c is empty.
        scanner.setMaxDuration(60000);

        List<VideoInfo> videos = scanner.scanVideos();
        assertEquals(2, videos.size());
        // d has the latest DATE_ADDED, 400, so it is expected first, ahead of b at 200.
        assertEquals("/sdcard/d.mp4", videos.get(0).getPath());
        assertEquals(4, videos.get(0).videoId);
        assertEquals(8000, videos.get(0).getDuration());
        assertEquals("/sdcard/b.mp4", videos.get(1).getPath());

        // The same scanner keeps its window; a limit of 1 cuts the second scan to a single video.
        scanner.setLimit(1);
        assertEquals(1, scanner.scanVideos().size());
    }

    @Test
    public void thePhonesStoreServesTheFoldersVideoToThePickerAndPhotoToTheGallery() throws Exception {
        // A 5000 ms clip written straight into the folder's root.
        String clip = TPEditVideoActivityTest.clip(folder, "clip.mp4", 5000);
        try (FileOutputStream out = new FileOutputStream(folder.newFile("photo.jpg"))) {
            // A 320x240 bitmap saved as JPEG, whose width is checked through the gallery loader
            // below.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Points LocalMediaStore at the test folder before the provider is installed, so the clip
        // and the photo are what it serves.
        System.setProperty(LocalMediaStore.DIR_PROPERTY, folder.getRoot().getPath());
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);

        LocalVideoScanner scanner = new LocalVideoScanner(RuntimeEnvironment.getApplication());
        // Only a minimum is set; the 5000 ms clip passes it.
        scanner.setMinDuration(3000);
        List<VideoInfo> videos = scanner.scanVideos();
        assertEquals(1, videos.size());
        assertEquals(clip, videos.get(0).getPath());
        assertEquals(5000, videos.get(0).getDuration());

        // The gallery loader reads the same installed provider and must see only the photo, with
        // its file name and width.
        List<MediaImage> photos = ImageGalleryLoaderTest.loadImages();
        assertEquals(1, photos.size());
        assertEquals("photo.jpg", photos.get(0).getDisplayName());
        assertEquals(320, photos.get(0).getWidth());
    }
}
