/*
 * Tests start WorkflowLauncherActivity under Robolectric with a capture-page URL, then check which
 * page it starts for a result and which query values reach that page. Orange settings come from a
 * temporary JSON file that holds a "taopai" group, and a system property points at that file. The
 * property is cleared after every test, so each test without settings runs on the default group
 * rollout. The cases covered are: scene resolution through the graph with the result passed back
 * to the caller, recordScenes going straight to the record page, and an interceptLaunchData entry
 * sending any scene to the degrade page.
 */
package com.taobao.taopai.business.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class WorkflowLauncherActivityTest {

    /**
     * Appends the query to the fixed capture-page URL, sends it as an ACTION_VIEW intent, and
     * takes the activity through setup() (create, start, resume). It returns the shadow so a test
     * can read the intent started for a result and the result the launcher sets.
     */
    private static ShadowActivity launch(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.m.taobao.com/taopai/capture.html?" + query));
        return shadowOf(Robolectric.buildActivity(WorkflowLauncherActivity.class, intent).setup().get());
    }

    /**
     * The group text is placed into the JSON without any checks, so the caller must pass valid
     * JSON. Config values inside the group are themselves JSON held in strings, which is why the
     * callers escape their quotes twice. deleteOnExit keeps the file until the JVM exits, so the
     * property stays usable for the whole test.
     */
    private static void orange(String taopaiGroup) throws Exception {
        File file = File.createTempFile("orange", ".json");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"taopai\": " + taopaiGroup + "}");
        }
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, file.getAbsolutePath());
    }

    /**
     * Without this, a group set by one test would still be read by the next test through the same
     * system property.
     */
    @After
    public void clearOrange() {
        System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
    }

    @Test
    public void sceneResolvesThroughTheGraphAndTheResultGoesBack() {
        // no workflow "tbonionedit": the default group rollout sends tbonion to "defaultpublish"
        ShadowActivity launcher = launch("biz_scene=tbonion&return_page=edit");
        ShadowActivity.IntentForResult started = launcher.getNextStartedActivityForResult();
        Uri entry = started.intent.getData();
        assertEquals(Uri.parse(PageUrlConstants.socialRecordRefactorUrl).getPath(), entry.getPath());
        assertEquals("defaultpublish", entry.getQueryParameter("scene"));
        assertEquals("tbonion", entry.getQueryParameter("biz_scene"));

        // A result is sent back for the intent the launcher started, and the launcher must pass on
        // both its code and its extras unchanged as its own result.
        launcher.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("video_path", "/v.mp4"));
        assertEquals(Activity.RESULT_OK, launcher.getResultCode());
        assertEquals("/v.mp4", launcher.getResultIntent().getStringExtra("video_path"));
    }

    @Test
    public void recordSceneGoesStraightToTheRecordPage() throws Exception {
        // recordScenes is a string that holds a JSON array naming tbonion. The launcher then skips
        // the publish scene and passes return_page through to the record page.
        orange("{\"recordScenes\": \"[\\\"tbonion\\\"]\"}");
        Uri entry = launch("biz_scene=tbonion&return_page=edit").getNextStartedActivityForResult().intent.getData();
        assertEquals(Uri.parse(PageUrlConstants.tpRecordUrl).getPath(), entry.getPath());
        assertEquals("edit", entry.getQueryParameter("return_page"));
    }

    @Test
    public void interceptConfigDegradesEveryScene() throws Exception {
        // The bizScene "all" makes the entry apply to whatever scene is launched. The
        // taopai_degrade value is expected to select the degrade record page, and max_duration
        // "15" is expected to show up in that page's query.
        orange("{\"interceptLaunchData\": \"[{\\\"bizScene\\\": \\\"all\\\", \\\"values\\\": ["
                + "{\\\"key\\\": \\\"taopai_degrade\\\", \\\"value\\\": \\\"1\\\"}, {\\\"key\\\": \\\"max_duration\\\", \\\"value\\\": \\\"15\\\"}]}]\"}");
        Uri entry = launch("biz_scene=tbonion").getNextStartedActivityForResult().intent.getData();
        assertEquals(Uri.parse(PageUrlConstants.degradeRecordUrl).getPath(), entry.getPath());
        assertEquals("15", entry.getQueryParameter("max_duration"));
    }
}
