/*
 * Drives the image side of the publishing flow end to end under Robolectric, using the real
 * gallery, preview and editor activities. Each test writes one-colour JPEGs into the app cache,
 * where a local media-store provider lists them. Before each test the flow controller is built
 * from a record-page activity opened on RECORD, and after each test it is destroyed, so every test
 * gets a fresh one. A page started for result is caught by the starter's shadow and then built by
 * hand from the captured intent. An editor's output is read back from the "IMAGE_PATH" JSON extra
 * and decoded so its pixels can be checked.
 */
package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.outside.shadow.LocalMediaStore;
import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.degrade.edit.DegradeImageEditActivity;
import com.taobao.taopai.business.image.album.ImageGalleryActivity;
import com.taobao.taopai.business.image.album.fragment.BasicGalleryFragment;
import com.taobao.taopai.business.image.album.fragment.ImageGridFragment;
import com.taobao.taopai.business.image.edit.ImageMultipleEditActivityRefactor;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.preview.ImagePreviewActivity;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The gallery, its preview and the image editors as the "defaultpublish" flow opens them. */
@RunWith(RobolectricTestRunner.class)
public class ImageFlowTest {

    /**
     * Every page intent here carries TaopaiParams.from(RECORD) under "pissaro_taopai_param", so
     * the gallery, preview and editors all run as the same "defaultpublish" flow that the setup
     * opened.
     */
    private static final Uri RECORD =
            Uri.parse(PageUrlConstants.socialRecordRefactorUrl + "?scene=defaultpublish&biz_scene=tbonion");

    @Before
    public void bootAndOpenTheFlow() {
        Boot.agreeAndBoot();
        // Points LocalMediaStore at the application cache directory, which is where addImage
        // writes, and then registers it under MediaStore.AUTHORITY so that media-store queries
        // from the pages reach it.
        System.setProperty(LocalMediaStore.DIR_PROPERTY, RuntimeEnvironment.getApplication().getCacheDir().getPath());
        Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);
        // the flow's controller is made by its record page, which then opens the gallery
        TPControllerInstance.getAdapter(Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, RECORD)).get());
    }

    @After
    public void closeTheFlow() {
        // Without this, the next test could reuse this test's controller instead of the one its
        // own setup builds.
        TPControllerInstance.destroyInstance();
    }

    /** A 320x240 JPEG of one colour, listed in the media store. */
    private String addImage(String name, int color, long taken) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, which is why the tests compare a single colour channel
            // against a threshold such as > 200 instead of expecting an exact colour.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // setLastModified takes milliseconds, so taken is in seconds: taken 2 gives 2000. The
        // gallery lists newest first, so a larger taken puts the image nearer the top.
        file.setLastModified(taken * 1000);
        return file.getAbsolutePath();
    }

    /** The gallery as the flow opens it ("imagePicker"), its grid laid out once it lists the images. */
    private static ImageGalleryActivity openGallery(int images) {
        // The permission is granted before the gallery starts, so it can list the media store on
        // its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrlConstants.imageGalleryUrl))
                .putExtra("pissaro_taopai_param", TaopaiParams.from(RECORD));
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, open).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.grid);
        // Images load asynchronously, so this waits until the adapter exists and holds exactly the
        // expected count; any other count keeps it waiting.
        Boot.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == images);
        // A RecyclerView only binds view holders during layout, so the grid is measured and laid
        // out by hand at 1080x1920. Without this, findViewHolderForAdapterPosition would return
        // null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return gallery;
    }

    @Test
    public void aRecreatedGalleryKeepsOneGalleryAndOneGrid() throws Exception {
        addImage("green.jpg", Color.GREEN, 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrlConstants.imageGalleryUrl))
                .putExtra("pissaro_taopai_param", TaopaiParams.from(RECORD));
        // setup() takes the gallery through create, start and resume, so controller.recreate()
        // below restarts a resumed activity.
        ActivityController<ImageGalleryActivity> controller = Robolectric.buildActivity(ImageGalleryActivity.class, open).setup();
        Boot.idle(100);
        // turned, the screen comes back with its restored gallery only
        controller.recreate();
        Boot.idle(100);
        ImageGalleryActivity gallery = controller.get();
        // Fragments are counted by type after the restore. A count of 2 would mean fresh fragments
        // were added on top of the ones the fragment manager restored.
        assertEquals(1, gallery.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BasicGalleryFragment).count());
        assertEquals(1, gallery.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ImageGridFragment).count());
    }

    /**
     * Builds an intent for the page at url with one checked MediaImage whose only set field is its
     * path, in the same "PREVIEW_CHECKED" list the gallery hands on.
     */
    private static Intent page(String url, String path) {
        MediaImage image = new MediaImage();
        image.setPath(path);
        ArrayList<MediaImage> checked = new ArrayList<>();
        checked.add(image);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .putExtra("pissaro_taopai_param", TaopaiParams.from(RECORD))
                .putParcelableArrayListExtra("PREVIEW_CHECKED", checked);
    }

    private static String exportedPath(Intent result) {
        // "IMAGE_PATH" holds a JSON array of objects, and only the first object's "path" is read,
        // so tests exporting several images check just the first.
        return JSON.parseArray(result.getStringExtra("IMAGE_PATH")).getJSONObject(0).getString("path");
    }

    private static Bitmap exported(Intent result) throws Exception {
        try (FileInputStream in = new FileInputStream(exportedPath(result))) {
            // decodeStream returns null when the file is not a decodable image, so a bad export
            // shows up as a NullPointerException at the width assertion.
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void checkedImageGoesThroughTheEditorAndBackToTheCaller() throws Exception {
        String green = addImage("green.jpg", Color.GREEN, 1);
        addImage("blue.jpg", Color.BLUE, 2);
        ImageGalleryActivity gallery = openGallery(2);
        RecyclerView grid = gallery.findViewById(R.id.grid);

        // with nothing checked a finger on 预览 opens nothing
        View preview = gallery.findViewById(R.id.preview);
        // Both events share one down time, and the up comes 50 ms after the down, so the view sees
        // a single short tap.
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Boot.idle(100);
        // peek leaves the queue untouched; null here means the tap on an empty selection started
        // nothing.
        assertNull(shadowOf(gallery).peekNextStartedActivityForResult());

        // newest first: check the second (green) image and continue to the editor the flow names
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.media_check).performClick();
        gallery.findViewById(R.id.ensure_t).performClick();
        ShadowActivity shadow = shadowOf(gallery);
        // get, unlike peek, removes the intent from the queue, and the same intent is later
        // matched in receiveResult.
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        // Only the uri paths are compared, so any query parameters the flow adds to the editor url
        // do not matter.
        assertEquals(Uri.parse(PageUrlConstants.newImageEditUrl).getPath(), editor.intent.getData().getPath());
        ArrayList<MediaImage> checked = editor.intent.getParcelableArrayListExtra("PREVIEW_CHECKED");
        assertEquals(1, checked.size());
        assertEquals(green, checked.get(0).getPath());

        // The editor is built from a copy of the captured intent, so anything the editor does to
        // its intent does not alter the one passed to receiveResult.
        ImageMultipleEditActivityRefactor edit =
                Robolectric.buildActivity(ImageMultipleEditActivityRefactor.class, new Intent(editor.intent)).setup().get();
        Boot.idle(300);
        edit.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(edit::isFinishing);
        // receiveResult delivers the editor's result code and intent to the gallery's
        // onActivityResult, which is how the gallery gets to finish with that result.
        shadow.receiveResult(editor.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bitmap exported = exported(shadow.getResultIntent());
        assertEquals(320, exported.getWidth());
        // (160, 120) is the centre of the 320x240 export, and an unedited green image keeps a high
        // green channel there.
        assertTrue(Color.green(exported.getPixel(160, 120)) > 200);
    }

    @Test
    public void editorExportWritesTheGraffitiIntoTheImage() throws Exception {
        String green = addImage("green.jpg", Color.GREEN, 1);
        ImageMultipleEditActivityRefactor edit = Robolectric.buildActivity(ImageMultipleEditActivityRefactor.class,
                page(PageUrlConstants.newImageEditUrl, green)).setup().get();
        Boot.idle(300);

        // 编辑 -> pen: a red stroke across the middle of the page
        edit.findViewById(R.id.ly_taopai_image_toolset).findViewWithTag("编辑").performClick();
        Boot.idle(100);
        edit.findViewById(R.id.pen).performClick();
        Boot.idle(100);
        View pen = edit.findViewById(R.id.graffiti_view);
        // The stroke runs at half the view's height from x 0 to the full width, crossing the
        // centre of the page.
        float y = pen.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, pen.getWidth() / 2f, y, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, pen.getWidth(), y, 0));
        // confirm leaves the pen with the stroke kept, and ensure then exports the page.
        edit.findViewById(R.id.confirm).performClick();
        edit.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(edit::isFinishing);

        Bitmap exported = exported(shadowOf(edit).getResultIntent());
        assertEquals(320, exported.getWidth());
        // The centre pixel lies on the stroke, so it must be red with little green. The check at
        // (160, 20), 100 px higher, shows that the rest of the image stays green.
        int stroke = exported.getPixel(160, 120);
        assertTrue(Color.red(stroke) > 200 && Color.green(stroke) < 80);
        assertTrue(Color.green(exported.getPixel(160, 20)) > 200);
    }

    @Test
    public void editorExportGoesOnPastAnImageThatCannotBeRead() throws Exception {
        String green = addImage("green.jpg", Color.GREEN, 1);
        Intent open = page(PageUrlConstants.newImageEditUrl, green);
        ArrayList<MediaImage> checked = open.getParcelableArrayListExtra("PREVIEW_CHECKED");
        // This path names a file in the cache that is never written, so the editor cannot read it.
        MediaImage gone = new MediaImage();
        gone.setPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
        checked.add(gone);
        // The extended list is put back so the editor receives both images: the readable one
        // first, then the missing one.
        open.putParcelableArrayListExtra("PREVIEW_CHECKED", checked);
        ImageMultipleEditActivityRefactor edit = Robolectric.buildActivity(ImageMultipleEditActivityRefactor.class, open).setup().get();
        Boot.idle(300);

        // the picked file that is gone fails, and the readable one still comes back
        edit.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Only one entry comes back: the unreadable image is dropped while the result is still
        // RESULT_OK.
        assertEquals(1, JSON.parseArray(shadowOf(edit).getResultIntent().getStringExtra("IMAGE_PATH")).size());
        assertEquals(320, exported(shadowOf(edit).getResultIntent()).getWidth());
    }

    @Test
    public void editorExportReadsAPhotoKnownOnlyByItsMediaStoreRow() throws Exception {
        addImage("green.jpg", Color.GREEN, 1);
        long id;
        // addImage listed exactly one image, so the first row of the provider holds its _ID.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, null, null, null)) {
            row.moveToFirst();
            id = row.getLong(0);
        }
        // no file path: the photo is loaded through its content uri
        Intent open = page(PageUrlConstants.newImageEditUrl, "");
        ArrayList<MediaImage> checked = open.getParcelableArrayListExtra("PREVIEW_CHECKED");
        // The path is empty and only the id is set, so the editor has nothing to go on but the
        // media-store row.
        checked.get(0).setId(id);
        open.putParcelableArrayListExtra("PREVIEW_CHECKED", checked);
        ImageMultipleEditActivityRefactor edit = Robolectric.buildActivity(ImageMultipleEditActivityRefactor.class, open).setup().get();
        Boot.idle(300);

        edit.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(edit::isFinishing);
        assertEquals(320, exported(shadowOf(edit).getResultIntent()).getWidth());
    }

    @Test
    public void degradeEditorReturnsItsImages() throws Exception {
        String green = addImage("green.jpg", Color.GREEN, 1);
        Intent open = page(PageUrlConstants.degradeImageEditUrl, green);
        DegradeImageEditActivity edit = Robolectric.buildActivity(DegradeImageEditActivity.class, open).setup().get();
        Boot.idle(100);

        edit.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The returned path equals the input path, so this editor hands back the picked file
        // itself and not a newly written copy.
        assertEquals(green, exportedPath(shadowOf(edit).getResultIntent()));
    }

    @Test
    public void tappedImageOpensThePreviewWhichContinuesToTheEditor() throws Exception {
        String green = addImage("green.jpg", Color.GREEN, 1);
        ImageGalleryActivity gallery = openGallery(1);
        RecyclerView grid = gallery.findViewById(R.id.grid);
        // Clicking the thumbnail (media_image), unlike its check box (media_check), starts the
        // preview.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.media_image).performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse(PageUrlConstants.imagePreviewUrl).getPath(), preview.getData().getPath());

        ImagePreviewActivity page = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(preview)).setup().get();
        Boot.idle(300);
        page.findViewById(R.id.media_check).performClick();
        Boot.idle(300);
        // After checking in the preview, its list view shows one checked image.
        assertEquals(1, page.<RecyclerView>findViewById(R.id.list).getChildCount());
        page.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent editor = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse(PageUrlConstants.newImageEditUrl).getPath(), editor.getData().getPath());
        // The preview hands the editor paths as a string array under "pic_path", not as the
        // "PREVIEW_CHECKED" list the gallery uses.
        assertEquals(green, editor.getStringArrayExtra("pic_path")[0]);
    }
}
