/*
 * Tests that the filter manager builds its list in two steps: a one-entry list returned at once,
 * then the server's filters added to that same list once the gateway answer arrives on the main
 * looper. The answers come from JSON files in a temp directory named by the ANSWERS_PROPERTY
 * system property. Which files a test writes depends on the argument passed as -1L or 5L. A third
 * test covers the face-detail adapter's view types.
 */
package com.taobao.taopai.business.beautyfilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    @After
    public void tearDown() {
        // The property is JVM-wide; clearing it keeps one test's answer directory out of the next
        // test.
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    @Test
    public void filterListIsNoFilterThenTheServersFilters() throws Exception {
        File answers = Files.createTempDirectory("answers").toFile();
        // Only material.page is answered here, so this is the request the manager makes with -1L;
        // two items, tids 101 and 102.
        Files.write(new File(answers, "mtop.taopai.material.page.json").toPath(),
                ("{\"items\":[{\"tid\":\"101\",\"name\":\"清新\",\"coverUrl\":\"http://localhost/1.png\"},"
                        + "{\"tid\":\"102\",\"name\":\"复古\",\"coverUrl\":\"http://localhost/2.png\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Context context = RuntimeEnvironment.getApplication();
        FilterManager manager = new FilterManager(context, DataService.getInstance(context),
                new DownloadableContentCache(context), 1, -1L, "");
        // Collects each list passed to onFilterUpdate, so the test can both wait for the first
        // update and count the updates.
        final ArrayList<ArrayList<FilterRes1>> updates = new ArrayList<>();
        manager.setMaterialCallback(new FilterManager.MaterialCallback() {
            @Override
            public void onFilterUpdate(ArrayList<FilterRes1> arrayList) {
                updates.add(arrayList);
            }

            @Override
            public void updateFilterItemStatus(String downloadUrl) {
            }

            @Override
            public void onFaceUpdate() {
            }

            @Override
            public void onItemOnClick(FilterRes1 item, int position) {
            }
        });

        // The call returns before the request completes; at that point the list holds only the
        // leading no-filter entry.
        ArrayList<FilterRes1> list = manager.initBeautyFilterRes(null);
        assertEquals(1, list.size());
        // Polls for up to 500 × 10 ms = 5 s, idling the main looper each time so the posted
        // callback can run.
        for (int i = 0; i < 500 && updates.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, updates.size());
        // The returned list was filled in place: the no-filter entry plus the two server items, so
        // 1 + 2 = 3.
        assertEquals(3, list.size());
        assertEquals(0, list.get(0).id);
        // The no-filter entry has id 0 and an empty tid; the server items take ids from their
        // positions, so "复古" at position 2 has id 2.
        assertEquals("", list.get(0).tid);
        assertEquals("101", list.get(1).tid);
        assertEquals("复古", list.get(2).name);
        assertEquals(2, list.get(2).id);
        // The manager's own list equals the one handed back, so callers and manager see the same
        // entries.
        assertEquals(manager.getResArrayList(), list);
    }

    @Test
    public void withATemplateEachServerFilterGetsItsOwnPlaceAndSavedStatus() throws Exception {
        File answers = Files.createTempDirectory("answers").toFile();
        // With 5L the answers are the category list and then the material list for category 7, not
        // material.page.
        Files.write(new File(answers, "mtop.taopai.material.category.list.json").toPath(),
                "{\"result\":[{\"categoryId\":7,\"name\":\"滤镜\"}]}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(answers, "mtop.taopai.material.list.json").toPath(),
                ("{\"items\":[{\"tid\":\"101\",\"name\":\"清新\",\"coverUrl\":\"http://localhost/1.png\"},"
                        + "{\"tid\":\"102\",\"name\":\"复古\",\"coverUrl\":\"http://localhost/2.png\"}]}")
                        .getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());

        Context context = RuntimeEnvironment.getApplication();
        // the last filter was downloaded before
        FilterManager.saveFilterPref(context, FilterManager.FILTER_PRE + "102", "{}");
        FilterManager manager = new FilterManager(context, DataService.getInstance(context),
                new DownloadableContentCache(context), 1, 5L, "");
        ArrayList<FilterRes1> list = manager.initBeautyFilterRes(null);
        // No callback is set here, so the test waits on the list itself growing to three entries,
        // for at most 5 s.
        for (int i = 0; i < 500 && list.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, list.size());
        assertEquals(0, list.get(0).filterIndex);
        assertEquals(1, list.get(1).filterIndex);
        // filterIndex follows the position in the list, 0 to 2.
        assertEquals(2, list.get(2).filterIndex);
        assertEquals("102", list.get(2).tid);
        // Status 1 for tid 102 comes from the pref saved earlier; tid 101 has no pref.
        assertEquals(1, list.get(2).status);
    }

    @Test
    public void faceDetailListShowsTheFilterLayoutOnlyForTheInsertedTemplate() {
        FaceDetailEditAdapter adapter = new FaceDetailEditAdapter(RuntimeEnvironment.getApplication(), null, false);
        // With no template inserted, position 0 uses view type 0.
        assertEquals(0, adapter.getItemViewType(0));

        FaceTemplateManager.TPFaceInfo template = new FaceTemplateManager.TPFaceInfo();
        template.name = "自然";
        adapter.insertFaceInfo(template, 1, 1);
        // After the insert, position 0 is the template with view type 1, and the earlier item
        // moves to position 1, still with type 0.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
    }
}
