/*
 * Drives the mosaic, sticker, filter, tag and crop tools of the old image editor and the
 * refactored one under Robolectric. Every editor shows copies of a generated 320x240 page, whose
 * colours at any point are given by original(). A test taps and drags through a tool, then
 * export() or exportAll() presses the confirm button, waits for the editor to finish, and reads
 * the page paths from the IMAGE_PATH result. The pixels of the decoded page are then compared with
 * original() through near() and changed(). Network answers are JSON files written into the cache
 * directory, which LocalGateway.ANSWERS_PROPERTY points at. The @After step clears that property
 * and tears down the editor that open() stored in the static field opened.
 */
package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.outside.shadow.ShadowGLES20Device;
import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.edit.ImageMultipleEditActivity;
import com.taobao.taopai.business.image.edit.ImageMultipleEditActivityRefactor;
import com.taobao.taopai.business.image.edit.entities.MediaImage;
import com.taobao.taopai.business.image.edit.tag.OnionLabel;
import com.taobao.taopai.business.util.PageUrlConstants;

import mtopsdk.mtop.intf.LocalGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each tool of the image editor as the publish flow opens it: its edit reaches the exported image. */
@RunWith(RobolectricTestRunner.class)
public class ImageEditToolsTest {


    @Before
    public void boot() {
        // Runs before every test, ahead of any open() call.
        Boot.agreeAndBoot();
    }

    /** The editor opened by a test, closed afterwards as the system would after its finish(). */
    private static ActivityController<?> opened;

    @After
    public void closeTheEditor() {
        // The editor is taken through pause, stop and destroy in lifecycle order. Clearing the
        // property keeps one test's answer directory from reaching the next test.
        opened.pause().stop().destroy();
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    /** The page's colour at a point: a red left half, a right half of 8-pixel blue and white squares. */
    private static int original(int x, int y) {
        // For example, at (200, 56): 200/8 = 25 and 56/8 = 7, which sum to an even 32, so the
        // point is blue. At (208, 56) the sum is 33, so the point is white.
        return x < 160 ? Color.RED : (x / 8 + y / 8) % 2 == 0 ? Color.BLUE : Color.WHITE;
    }

    private static boolean near(int a, int b) {
        // Sums the absolute RGB channel differences and ignores alpha. The maximum is 765. Red
        // against blue gives 255 + 0 + 255 = 510, which is far over the 150 limit, so mosaic blur
        // or a colour swap counts as changed.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 150;
    }

    /** How many pixels of the exported page's rectangle differ from the original's. */
    private static int changed(Bitmap page, int left, int top, int right, int bottom) {
        // The rectangle is half-open, [left, right) by [top, bottom), so the count is at most
        // (right - left) * (bottom - top).
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                n += near(page.getPixel(x, y), original(x, y)) ? 0 : 1;
            }
        }
        return n;
    }

    /** A 320x240 PNG of the original's colours. */
    private static String image() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, original(x, y));
            }
        }
        // The same file name is used on every call, so all pages of open() share one path, and
        // each call rewrites it with identical pixels.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded file matches original() exactly; the quality value
            // of 100 has no effect on PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static ImageMultipleEditActivity open() throws Exception {
        return open(ImageMultipleEditActivity.class, 1);
    }

    /** The editor (the old one, or the refactored one) with the same image on each page. */
    private static <T extends Activity> T open(Class<T> editor, int pages) throws Exception {
        // Any editor class other than the old one is opened at the new image-edit URL.
        Uri flow = Uri.parse((editor == ImageMultipleEditActivity.class ? PageUrlConstants.imageEditUrl
                : PageUrlConstants.newImageEditUrl) + "?biz_scene=idlefish_publish");
        ArrayList<MediaImage> checked = new ArrayList<>();
        for (int i = 0; i < pages; i++) {
            MediaImage page = new MediaImage();
            page.setPath(image());
            checked.add(page);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, flow)
                .putExtra("pissaro_taopai_param", TaopaiParams.from(flow))
                .putParcelableArrayListExtra("PREVIEW_CHECKED", checked);
        ActivityController<T> controller = Robolectric.buildActivity(editor, intent).setup();
        // Only the last editor opened in a test is kept for the @After teardown.
        opened = controller;
        T edit = controller.get();
        Boot.idle(300);
        return edit;
    }

    private static Bitmap export(Activity edit) {
        // Only the first exported page is decoded; decodeFile returns null if that path cannot be
        // read as an image.
        return BitmapFactory.decodeFile(exportAll(edit).getJSONObject(0).getString("path"));
    }

    private static JSONArray exportAll(Activity edit) {
        // RESULT_OK is checked before the result intent is parsed, so a failed export fails at
        // this assertion rather than on a missing extra.
        edit.findViewById(R.id.ensure).performClick();
        Boot.idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return JSON.parseArray(shadowOf(edit).getResultIntent().getStringExtra("IMAGE_PATH"));
    }

    /** A finger drawn from (x0, y0) to (x1, y1) in equal moves. */
    private static void drag(View view, int moves, float x0, float y0, float x1, float y1) {
        // All events share the down time t and are spaced 50 ms apart, with the up event 50 ms
        // after the last move. With moves = 2 from 0.6w to 0.9w, the moves land at 0.75w and then
        // 0.9w.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * moves + 50, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void mosaicStrokesReachTheExportWhereTheyWereDrawn() throws Exception {
        ImageMultipleEditActivity edit = open();
        edit.findViewById(R.id.bottom_edit).performClick();
        Boot.idle(100);
        edit.findViewById(R.id.mosaic).performClick();
        Boot.idle(100);
        View page = edit.findViewById(R.id.gpuImage);
        mosaicTwoStrokesAndExport(edit, page);
    }

    /** Two strokes across the squares, at a quarter and three quarters of the page's height. */
    private static void mosaicTwoStrokesAndExport(Activity edit, View page) {
        float w = page.getWidth();
        float h = page.getHeight();
        // Both strokes run from 60% to 90% of the view's width, at 25% and then 75% of its height.
        drag(page, 2, w * 0.6f, h * 0.25f, w * 0.9f, h * 0.25f);
        drag(page, 2, w * 0.6f, h * 0.75f, w * 0.9f, h * 0.75f);
        edit.findViewById(R.id.confirm).performClick();
        Boot.idle(100);

        Bitmap exported = export(edit);
        assertEquals(320, exported.getWidth());
        // On the 320-pixel export, columns 200 to 279 are 62.5% to 87.5% of the width, and rows 56
        // to 63 surround a quarter of 240 (60). This band lies inside the first stroke, and more
        // than 160 of its 640 pixels must differ; rows 176 to 183 surround three quarters (180).
        assertTrue(changed(exported, 200, 56, 280, 64) > 160);
        assertTrue(changed(exported, 200, 176, 280, 184) > 160);
        // Rows 112 to 127, between the strokes, and the red columns 20 to 139, left of every
        // stroke, must keep every pixel.
        assertEquals(0, changed(exported, 200, 112, 280, 128) + changed(exported, 20, 0, 140, 240));
    }

    /**
     * The sticker list as the gateway answers it here: one category holding a green square of that
     * side, addressed by a file: URL as local answers give.
     */
    private static void stickerList(int side) throws Exception {
        Bitmap green = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File file = new File(dir, "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each answer file is named after the API it answers. Here the category list holds one
        // category, and the material list holds one item, id 9, whose zipUrl is the file: URL of
        // the green PNG.
        Files.write(new File(dir, "mtop.taopai.material.category.list.json").toPath(),
                "{\"result\":[{\"categoryId\":1,\"name\":\"热门\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "mtop.taopai.material.list.json").toPath(),
                ("{\"items\":[{\"tid\":\"9\",\"zipUrl\":\"" + Uri.fromFile(file) + "\"}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, dir.getAbsolutePath());
    }

    /** Taps the first sticker of the list's shown page; it is placed at the page's middle. */
    private static void tapSticker(Activity edit) {
        placeSticker(edit);
        Bitmap exported = export(edit);
        // The sticker's middle lies at the page centre (160, 120). The 80x80 blocks in the top
        // corners of the red half and of the squares half must stay untouched, so the sticker must
        // not spread into them.
        assertTrue(near(Color.GREEN, exported.getPixel(160, 120)));
        assertEquals(0, changed(exported, 20, 20, 100, 100) + changed(exported, 220, 20, 300, 100));
    }

    private static void placeSticker(Activity edit) {
        // The pager is searched for repeatedly because findViewById returns null until the sticker
        // panel has been added, and its first page is a child only after the list has loaded.
        Boot.idleUntil(() -> edit.findViewById(R.id.paster_viewpager) != null
                && edit.<ViewPager>findViewById(R.id.paster_viewpager).getChildCount() > 0);
        ViewPager pages = edit.findViewById(R.id.paster_viewpager);
        // The one category in the answer should give exactly one entry in the group strip.
        assertEquals(1, edit.<RecyclerView>findViewById(R.id.sticker_group).getChildCount());
        RecyclerView grid = pages.getChildAt(0).findViewById(R.id.recycler);
        // A RecyclerView binds item views only during layout, so without this 320x200 pass
        // findViewHolderForAdapterPosition(0) would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 200);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sticker_imageView).performClick();
        Boot.idle(300);
    }

    @Test
    public void stickerTappedInTheListLandsInTheExportWhereItWasPlaced() throws Exception {
        stickerList(40);
        ImageMultipleEditActivity edit = open();
        edit.findViewById(R.id.bottom_sticker).performClick();
        tapSticker(edit);
    }

    /** The colour of the filter package's look-up table. */
    private static final int TABLE = 0xff336699;

    /** The filter list as the gateway answers it here: one filter, its archive a file: URL. */
    private static void filterList() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File archive = new File(dir, "filter.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            zip.putNextEntry(new ZipEntry("config.json"));
            // The config names lut.png as the table, and the 64x64 image written next is filled
            // entirely with TABLE, so any texture made from it has TABLE at every pixel.
            zip.write("{\"table\":\"lut.png\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("lut.png"));
            Bitmap table = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            table.eraseColor(TABLE);
            table.compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
        }
        // The page answer lists filter id 101, and the detail answer's downloadUrl points at the
        // zip above.
        Files.write(new File(dir, "mtop.taopai.material.page.json").toPath(),
                "{\"items\":[{\"tid\":\"101\",\"name\":\"清新\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "mtop.taopai.material.detail.json").toPath(),
                ("{\"downloadUrl\":\"" + Uri.fromFile(archive) + "\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, dir.getAbsolutePath());
    }

    /** The filter, once unpacked, tapped in the list of the given id. */
    private static void tapFilter(Activity edit, int id) {
        // The list of the given id must exist and hold two items; the second, at position 1, is
        // the one tapped.
        Boot.idleUntil(() -> edit.findViewById(id) != null
                && edit.<RecyclerView>findViewById(id).getAdapter().getItemCount() == 2);
        RecyclerView list = edit.findViewById(id);
        // This layout pass at 320x100 creates the item views, so the view holder lookup below
        // finds position 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 100);
        Boot.idle(500);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.filter_imageview).performClick();
        Boot.idle(100);
    }

    @Test
    public void filteredPageIsExportedWithTheOthers() throws Exception {
        filterList();
        // Two pages are opened so the test shows that a filter applied while the editor is showing
        // one page does not keep the other page from exporting.
        ImageMultipleEditActivity edit = open(ImageMultipleEditActivity.class, 2);
        edit.findViewById(R.id.bottom_filter).performClick();
        tapFilter(edit, R.id.list);

        JSONArray pages = exportAll(edit);
        assertEquals(2, pages.size());
        for (int i = 0; i < 2; i++) {
            // Each path must decode to an image of the source's full 320-pixel width.
            assertEquals(320, BitmapFactory.decodeFile(pages.getJSONObject(i).getString("path")).getWidth());
        }
    }

    @Test
    public void tagTypedAndCheckedShowsOnThePhotoAndReachesTheExport() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // The tag check answer marks the tag as valid, which lets the dialog accept the typed
        // text.
        Files.write(new File(dir, "mtop.taopai.tag.check.json").toPath(), "{\"valid\":true}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, dir.getAbsolutePath());
        ImageMultipleEditActivity edit = open();
        edit.findViewById(R.id.bottom_tag).performClick();
        Boot.idle(300);
        edit.<EditText>findViewById(R.id.editText).setText("复古");
        edit.findViewById(R.id.btn_complete).performClick();
        // the gateway allows the tag: the dialog closes and the label is on the photo
        Boot.idleUntil(() -> edit.findViewById(R.id.btn_complete) == null);
        assertNull(edit.findViewById(R.id.btn_complete));
        ViewGroup labels = edit.findViewById(R.id.labelGroup);
        assertEquals(1, labels.getChildCount());
        assertEquals("复古", ((OnionLabel) labels.getChildAt(0)).getLabelText());

        // The tag must also appear as tagName in the first entry of the exported page's tags
        // array.
        assertEquals("复古", exportAll(edit).getJSONObject(0).getJSONArray("tags").getJSONObject(0).getString("tagName"));
    }

    @Test
    public void cropWithARotationTurnsTheExportedPage() throws Exception {
        ImageMultipleEditActivity edit = open();
        edit.findViewById(R.id.bottom_edit).performClick();
        Boot.idle(100);
        edit.findViewById(R.id.cut).performClick();
        Boot.idle(300);
        edit.findViewById(R.id.rorate).performClick();
        Boot.idle(500);
        edit.findViewById(R.id.confirm).performClick();
        Boot.idle(300);
        checkTurnedExport(edit);
    }

    /** Turned by -90 degrees: a page taller than wide, the red half now at the bottom. */
    private static void checkTurnedExport(Activity edit) {
        // Turning the 320x240 page by a quarter makes it taller than wide. Four pixels in from the
        // bottom edge, the middle column must be red, and four pixels from the top it must not be.
        Bitmap exported = export(edit);
        int width = exported.getWidth();
        int height = exported.getHeight();
        assertTrue(width < height);
        assertTrue(near(Color.RED, exported.getPixel(width / 2, height - 4)));
        assertTrue(!near(Color.RED, exported.getPixel(width / 2, 4)));
    }

    @Test
    public void refactoredEditorMosaicReachesTheExport() throws Exception {
        ImageMultipleEditActivityRefactor edit = open(ImageMultipleEditActivityRefactor.class, 1);
        // The refactored editor's tools are found in the tool strip by their label text, set as
        // each view's tag.
        edit.findViewById(R.id.ly_taopai_image_toolset).findViewWithTag("编辑").performClick();
        Boot.idle(100);
        edit.findViewById(R.id.mosaic).performClick();
        Boot.idle(100);
        mosaicTwoStrokesAndExport(edit, edit.findViewById(R.id.mosaic_view));
    }

    @Test
    public void refactoredEditorCropWithARotationTurnsTheExport() throws Exception {
        ImageMultipleEditActivityRefactor edit = open(ImageMultipleEditActivityRefactor.class, 1);
        edit.findViewById(R.id.ly_taopai_image_toolset).findViewWithTag("编辑").performClick();
        Boot.idle(100);
        edit.findViewById(R.id.cut).performClick();
        // The crop panel is given 1000 ms to appear here, more than the 300 ms the old editor
        // gets.
        Boot.idle(1000);
        edit.findViewById(R.id.rorate).performClick();
        Boot.idle(500);
        edit.findViewById(R.id.confirm).performClick();
        // the panel crops a second after the tap
        Boot.idle(1500);
        checkTurnedExport(edit);
    }

    @Test
    public void refactoredEditorFilterReachesTheExport() throws Exception {
        filterList();
        ImageMultipleEditActivityRefactor edit = open(ImageMultipleEditActivityRefactor.class, 1);
        edit.findViewById(R.id.ly_taopai_image_toolset).findViewWithTag("滤镜").performClick();
        tapFilter(edit, R.id.tp_edit_video_filter);

        // the export draws the page with the package's table
        edit.findViewById(R.id.ensure).performClick();
        // The textures are gathered at every poll while the export runs, so a texture uploaded at
        // any point before the editor finishes is kept.
        List<Bitmap> textures = new ArrayList<>();
        Boot.idleUntil(() -> {
            textures.addAll(ShadowGLES20Device.images());
            return edit.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // A texture with TABLE at (0, 0) shows that the package's look-up table was loaded for the
        // export draw.
        assertTrue(textures.stream().anyMatch(image -> image.getPixel(0, 0) == TABLE));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void refactoredEditorStickerReachesTheExport() throws Exception {
        // wide enough that its middle lies off the handle, which grows with the density
        stickerList(120);
        ImageMultipleEditActivityRefactor edit = open(ImageMultipleEditActivityRefactor.class, 1);
        edit.findViewById(R.id.ly_taopai_image_toolset).findViewWithTag("贴纸").performClick();
        placeSticker(edit);
        // moved 50 right and 25 down in 6 moves, none of whole pixels, it stays under the finger;
        // then turned 45 degrees by its handle at the lower right corner
        ViewGroup labels = edit.findViewById(R.id.labelGroup);
        // The sticker placed last is the last child of the label group.
        View sticker = labels.getChildAt(labels.getChildCount() - 1);
        // The target centre is 50 to the right of and 25 below the sticker's current centre, and
        // the drag starts at that current centre. Each of the 6 moves adds about 8.33 px across
        // and 4.17 px down.
        float x = sticker.getX() + sticker.getWidth() / 2f + 50;
        float y = sticker.getY() + sticker.getHeight() / 2f + 25;
        drag(labels, 6, x - 50, y - 25, x, y);
        // After the drag, the sticker's centre must lie within 1 px of the finger's end point on
        // each axis.
        assertEquals(x, sticker.getX() + sticker.getWidth() / 2f, 1);
        assertEquals(y, sticker.getY() + sticker.getHeight() / 2f, 1);
        // Seen from the centre (x, y), the finger goes from offset (60, 60) to (0, 85). Its angle
        // moves from 45 to 90 degrees, a turn of 45. Its distance changes from about 84.9 to 85,
        // leaving the size nearly unchanged.
        drag(labels, 2, x + 60, y + 60, x, y + 85);
        Boot.idle(300);
        // Converts label-group pixels to the 320-pixel exported page, on the assumption that the
        // group spans the page's full width.
        float scale = 320f / labels.getWidth();
        float shownX = (sticker.getX() + sticker.getWidth() / 2f) * scale;
        float shownY = (sticker.getY() + sticker.getHeight() / 2f) * scale;

        Bitmap exported = export(edit);
        // The bounds start inverted, so a page with no green pixel leaves right - left at -320 and
        // fails the first check.
        int left = 320, right = 0, top = 240, bottom = 0;
        for (int i = 0; i < 320; i++) {
            for (int j = 0; j < 240; j++) {
                if (near(Color.GREEN, exported.getPixel(i, j))) {
                    left = Math.min(left, i);
                    right = Math.max(right, i);
                    top = Math.min(top, j);
                    bottom = Math.max(bottom, j);
                }
            }
        }
        assertTrue(right - left > 144 * scale);
        // left and right are inclusive, so (left + right + 1) / 2 is the true middle: columns 100
        // to 199 give 150. Each centre may be off by 2 px.
        assertEquals(shownX, (left + right + 1) / 2f, 2);
        assertEquals(shownY, (top + bottom + 1) / 2f, 2);
    }

    @Test
    public void refactoredEditorExportsThePageWhenTheStickerImageIsGone() throws Exception {
        stickerList(40);
        ImageMultipleEditActivityRefactor edit = open(ImageMultipleEditActivityRefactor.class, 1);
        edit.findViewById(R.id.ly_taopai_image_toolset).findViewWithTag("贴纸").performClick();
        placeSticker(edit);
        // the sticker's image can no longer be loaded when the page is merged
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker.png").delete());

        Bitmap exported = export(edit);
        // the page comes out as it was, but for the seam of its two halves
        assertEquals(0, changed(exported, 0, 0, 156, 240) + changed(exported, 164, 0, 320, 240));
    }
}
