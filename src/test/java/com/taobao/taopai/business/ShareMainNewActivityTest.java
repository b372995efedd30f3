/*
 * Drives the publish page end to end under Robolectric, with a local gateway that answers requests
 * from JSON files and records every request it answers. publishPage writes those answers, points
 * the gateway at them and boots. It then builds a session whose project holds a 2 s clip and packs
 * the session data and the URL's parsed parameters into the launching intent. The tests fill the
 * title, answer the cover and tag pickers through shadow results, confirm the mobile-data dialog,
 * and inspect the request body in the gateway's record. answeredAfter searches that record, which
 * persists across cases, from a given index.
 */
package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.view.share.TagGroupView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class ShareMainNewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates a temp file holding size zero-valued bytes, used as the picked cover image.
     */
    private File file(String name, int size) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private void answer(File dir, String api, String json) throws Exception {
        Files.write(new File(dir, api + "@1.0.json").toPath(), json.getBytes("UTF-8"));
    }

    private Intent publishPage(String query) throws Exception {
        // TemporaryFolder.newFolder throws if the folder already exists, so publishPage can run
        // only once per test.
        File answers = folder.newFolder("answers");
        answer(answers, "mtop.taopai.share.weitao.remain", "{\"data\": {\"identity\": \"daren\", \"remainCount\": \"3\"}}");
        answer(answers, "mtop.taopai.share.material.save", "{\"data\": {\"result\": \"m7\"}}");
        // The gateway takes its answer folder from this system property; this class never clears
        // it, so it stays set for later cases in the same JVM.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getPath());
        Boot.agreeAndBoot();

        String clip = TPEditVideoActivityTest.clip(folder, "a.mp4", 2000);
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(caller, null);
        SessionClient session = bootstrap.createSessionClient();
        Project project = bootstrap.createProject();
        session.setProject(project);
        ProjectCompat.setResolution(project, 720, 1280);
        ProjectCompat.addVideoTrack(project, clip, 0f);
        // The document duration 2f matches the 2000 ms clip added above.
        project.getDocument().setDuration(2f);

        Uri uri = Uri.parse(PageUrlConstants.publishUrl + "?" + query);
        Bundle bundle = new Bundle();
        session.fillSessionData(bundle);
        // The entry parameters are parsed from the same URI the intent carries, so the query flags
        // reach the page both as the intent data and as the serialized parameters.
        bundle.putSerializable("taopai_enter_param", TaopaiParams.from(uri));
        return new Intent(Intent.ACTION_VIEW, uri).putExtras(bundle);
    }

    /**
     * Returns the first recorded request named api counting from the start of the gateway's
     * record, or null.
     */
    public static MtopRequest answered(String api) {
        return answeredAfter(0, api);
    }

    @Test
    public void publishSendsTheTitleTagAndChosenCoverToTheServer() throws Exception {
        Intent intent = publishPage("biz_scene=tbonion&return_page=publish&sync_publish=1");
        ShareMainNewActivity activity = Robolectric.buildActivity(ShareMainNewActivity.class, intent).setup().get();
        ShadowActivity page = shadowOf(activity);
        // Waits for the remaining-count request the page sends when it opens; the extra idle lets
        // its answer reach the views before the test touches them.
        Boot.idleUntil(() -> answered("mtop.taopai.share.weitao.remain") != null);
        Boot.idle(100);

        ((EditText) activity.findViewById(R.id.et_share_title)).setText("我的新视频");

        activity.findViewById(R.id.tv_share_re_select_cover).performClick();
        ShadowActivity.IntentForResult cover = page.getNextStartedActivityForResult();
        assertEquals(Uri.parse(PageUrlConstants.shareVideoCoverUrl).getPath(), cover.intent.getData().getPath());
        File coverFile = file("cover.jpg", 10);
        // Hands the cover picker's result back as if that page had finished, with the file path
        // under coverPath.
        page.receiveResult(cover.intent, Activity.RESULT_OK, new Intent().putExtra("coverPath", coverFile.getPath()));

        activity.findViewById(R.id.tv_share_add_tags).performClick();
        ShadowActivity.IntentForResult tags = page.getNextStartedActivityForResult();
        assertEquals(Uri.parse(PageUrlConstants.shareVideoTagsUrl).getPath(), tags.intent.getData().getPath());
        ArrayList<TagGroupView.GroupTags> picked = new ArrayList<>();
        // One picked tag, group 3 and tag 12, which the save body is expected to carry as 3:12.
        picked.add(new TagGroupView.GroupTags("3", "风格", "12", "复古"));
        page.receiveResult(tags.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("video_selected_tags", picked));

        activity.findViewById(R.id.btn_share_publish).performClick();
        // off Wi-Fi the page asks before uploading over mobile data
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the save request appears in the gateway's record.
        Boot.idleUntil(() -> answered("mtop.taopai.share.material.save") != null);
        MtopRequest publish = answered("mtop.taopai.share.material.save");
        assertNotNull(publish);
        assertTrue(publish.getData().contains("我的新视频"));
        assertTrue(publish.getData().contains("3:12"));
        // The cover is sent as the file's URI string, not as its plain path.
        assertTrue(publish.getData().contains(coverFile.toURI().toString()));

        // The page finishes on its own once the save has gone out, and the result code is
        // RESULT_OK.
        Boot.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, page.getResultCode());
    }

    @Test
    public void uncheckingSyncToWeitaoPublishesWithoutWeitao() throws Exception {
        Intent intent = publishPage("biz_scene=tbonion&return_page=publish&sync_publish=1&video_tag_off=1");
        int before = LocalGateway.getAnswered().size(); // the gateway keeps what earlier cases sent
        ShareMainNewActivity activity = Robolectric.buildActivity(ShareMainNewActivity.class, intent).setup().get();
        // Searching only from before keeps requests from earlier cases from satisfying the wait.
        Boot.idleUntil(() -> answeredAfter(before, "mtop.taopai.share.weitao.remain") != null);
        Boot.idle(100);
        ((EditText) activity.findViewById(R.id.et_share_title)).setText("我的新视频");

        CheckBox weitao = activity.findViewById(R.id.share_publish_textview);
        // isShown needs the checkbox and all its ancestors visible; for this query it also starts
        // checked.
        assertTrue(weitao.isShown() && weitao.isChecked());
        weitao.performClick(); // 同步到微淘 off
        activity.findViewById(R.id.btn_share_publish).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Boot.idleUntil(() -> answeredAfter(before, "mtop.taopai.share.material.save") != null);
        // With the box unchecked, the save body carries publishWeitao as false.
        assertTrue(answeredAfter(before, "mtop.taopai.share.material.save").getData().contains("\"publishWeitao\":false"));
    }

    /**
     * Scans the gateway's record from index from to the end and returns the first request named
     * api. When from equals the list size the range is empty and the result is null; a larger from
     * makes subList throw IndexOutOfBoundsException.
     */
    private static MtopRequest answeredAfter(int from, String api) {
        List<MtopRequest> all = LocalGateway.getAnswered();
        for (MtopRequest request : all.subList(from, all.size())) {
            if (api.equals(request.getApiName())) {
                return request;
            }
        }
        return null;
    }
}
