/*
 * Tests CatalogNavigation over a DownloadableContentCatalog whose gateway answers come from JSON
 * files in a temp directory, which LocalGateway.ANSWERS_PROPERTY points to. Sticker archives are
 * local zip files addressed by file uris. Each test first loads the category list, then one
 * style's items, then selects items. waitFor polls hasContent while running the main looper, since
 * loads and unpacking finish asynchronously.
 */
package com.taobao.taopai.business.module.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.CategoryDirectory;
import com.taobao.taopai.dlc.ContentItem;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.dlc.StyleContentDirectory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CatalogNavigationTest {

    @After
    public void tearDown() {
        // The answers property is global, so it is cleared to keep a later test from reading this
        // test's answer files.
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 500 times, sleeping 10 ms and running the main looper each time (about 5
        // seconds). The final assert makes a timeout fail the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void stickerIsSelectedOnceItsArchiveIsUnpacked() throws Exception {
        File dir = Files.createTempDirectory("dlc").toFile();
        File zip = new File(dir, "sticker.zip");
        // The archive holds a single config.json, so a successful unpack can be seen as that file
        // existing in the item's content dir.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File answers = new File(dir, "answers");
        answers.mkdirs();
        // The category answer has one entry named 萌宠, which becomes the only child, a
        // StyleContentDirectory. The item answer lists one sticker whose zipUrl is the local
        // archive.
        write(new File(answers, "mtop.taopai.material.category.list.json"),
                "{\"result\":[{\"categoryId\":7,\"name\":\"萌宠\"}]}");
        write(new File(answers, "mtop.taopai.material.list.json"),
                "{\"items\":[{\"tid\":\"s1\",\"name\":\"猫耳\",\"zipUrl\":\"" + zip.toURI() + "\"}]}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Context context = RuntimeEnvironment.getApplication();
        DownloadableContentCatalog catalog = new DownloadableContentCatalog(context,
                DataService.getInstance(context), new DownloadableContentCache(context), 0, 1L, "");
        final CategoryDirectory category = catalog.getCategoryDirectory();
        CatalogNavigation navigation = new CatalogNavigation(catalog, category);

        category.loadContent();
        waitFor(category::hasContent);
        final StyleContentDirectory style = (StyleContentDirectory) category.getChildNodes().get(0);
        assertEquals("萌宠", style.getName());

        style.loadContent();
        waitFor(style::hasContent);
        final ContentItem item = (ContentItem) style.getChildNodes().get(0);

        navigation.selectItem(style, item, 0);
        // Right after selectItem nothing is selected yet, because the selection only takes effect
        // once the item's archive is unpacked.
        assertNull(navigation.getSelectedBean());
        waitFor(item::hasContent);

        assertEquals("s1", navigation.getSelectedBean().tid);
        // config.json in the item's content dir shows the archive was unpacked, and isLoading is
        // false once that is done.
        assertTrue(new File(item.getContentDir(), "config.json").isFile());
        assertFalse(item.isLoading());

        // reset clears the current item.
        navigation.reset();
        assertNull(navigation.getCurrentItem());
    }

    @Test
    public void laterPickOfALoadedStickerIsKeptWhenAnEarlierLoadFinishes() throws Exception {
        File dir = Files.createTempDirectory("dlc").toFile();
        for (String name : new String[] {"p1", "p2"}) {
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, name + ".zip")))) {
                out.putNextEntry(new ZipEntry("config.json"));
                out.write("{}".getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File answers = new File(dir, "answers");
        answers.mkdirs();
        write(new File(answers, "mtop.taopai.material.category.list.json"),
                "{\"result\":[{\"categoryId\":7,\"name\":\"萌宠\"}]}");
        // Two stickers, p1 and p2, each with its own local archive, listed in that order, so p1 is
        // child 0 and p2 is child 1.
        write(new File(answers, "mtop.taopai.material.list.json"),
                "{\"items\":[{\"tid\":\"p1\",\"name\":\"猫耳\",\"zipUrl\":\"" + new File(dir, "p1.zip").toURI()
                        + "\"},{\"tid\":\"p2\",\"name\":\"兔耳\",\"zipUrl\":\"" + new File(dir, "p2.zip").toURI() + "\"}]}");
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Context context = RuntimeEnvironment.getApplication();
        DownloadableContentCatalog catalog = new DownloadableContentCatalog(context,
                DataService.getInstance(context), new DownloadableContentCache(context), 0, 1L, "");
        final CategoryDirectory category = catalog.getCategoryDirectory();
        CatalogNavigation navigation = new CatalogNavigation(catalog, category);
        category.loadContent();
        waitFor(category::hasContent);
        final StyleContentDirectory style = (StyleContentDirectory) category.getChildNodes().get(0);
        style.loadContent();
        waitFor(style::hasContent);
        final ContentItem first = (ContentItem) style.getChildNodes().get(0);
        final ContentItem second = (ContentItem) style.getChildNodes().get(1);
        // The second sticker is loaded and then deselected beforehand, so it is already unpacked
        // when the race below starts.
        navigation.selectItem(style, second, 1);
        waitFor(second::hasContent);
        navigation.reset();

        // the first is still downloading when the user picks the second, already downloaded
        navigation.selectItem(style, first, 0);
        // The second pick lands while the first sticker is still loading. Since the second is
        // already unpacked, it is selected at once.
        navigation.selectItem(style, second, 1);
        waitFor(first::hasContent);

        // When the first load finishes later, it does not replace the later pick: p2 stays
        // selected.
        assertEquals("p2", navigation.getSelectedBean().tid);
    }
}
