/*
 * Checks what the gallery's image loader lists from a media-store provider backed by a temporary
 * folder. Files are written with chosen modification times, the provider is pointed at the folder,
 * and ImageCursorHelper runs from a bare FragmentActivity with a callback that collects the loaded
 * images.
 */
package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.outside.shadow.LocalMediaStore;
import com.taobao.taopai.business.image.album.loader.ImageCursorHelper;
import com.taobao.taopai.business.image.edit.entities.MediaImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryLoaderTest {

    /**
     * The folder is new for each test and removed after it, so files from one run never reach the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 640x480 photo (none: an empty file) taken at the given second. */
    private void addFile(String name, boolean empty, long taken) throws Exception {
        File file = folder.newFile(name);
        if (!empty) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Seconds become milliseconds here; the loader orders images by this time.
        file.setLastModified(taken * 1000);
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
        // Polls at most 200 times, running the main looper and sleeping 10 ms each time (about 2
        // seconds), and stops at the first delivery. On timeout the list stays empty and the size
        // assertion fails.
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return loaded;
    }

    @Test
    public void listsTheImagesOfTheMediaStoreNewestFirst() throws Exception {
        addFile("old.jpg", false, 1);
        addFile("new.jpg", false, 3);
        addFile("clip.mp4", false, 2);
        addFile("empty.jpg", true, 4);
        System.setProperty(LocalMediaStore.DIR_PROPERTY, folder.getRoot().getPath());
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);

        List<MediaImage> loaded = loadImages();
        // Of the four files, the video and the zero-byte JPEG are left out, so only old.jpg and
        // new.jpg are listed.
        assertEquals(2, loaded.size());
        assertEquals("new.jpg", loaded.get(0).getDisplayName());
        assertEquals(new File(folder.getRoot(), "old.jpg").getPath(), loaded.get(1).getPath());
        // The width comes from the 640x480 JPEG written by addFile.
        assertEquals(640, loaded.get(1).getWidth());
    }
}
