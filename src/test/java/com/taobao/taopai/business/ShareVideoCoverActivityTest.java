package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.edit.TPEditVideoActivityTest;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.share.imgpicker.ImageSelector;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoCoverActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Project project;

    /** As the publish page opens it: the cover page's URL and the session's data. */
    private ShareVideoCoverActivity coverPage() throws Exception {
        Boot.agreeAndBoot();
        String clip = TPEditVideoActivityTest.clip(folder, "a.mp4", 2000);
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(caller, null);
        SessionClient session = bootstrap.createSessionClient();
        project = bootstrap.createProject();
        session.setProject(project);
        ProjectCompat.setResolution(project, 720, 1280);
        ProjectCompat.addVideoTrack(project, clip, 0f);

        Bundle bundle = new Bundle();
        session.fillSessionData(bundle);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrlConstants.shareVideoCoverUrl)).putExtras(bundle);
        return Robolectric.buildActivity(ShareVideoCoverActivity.class, intent).setup().get();
    }

    @Test
    public void aPhotoPickedFromTheDeviceBecomesTheCover() throws Exception {
        ShareVideoCoverActivity activity = coverPage();
        ShadowActivity page = shadowOf(activity);

        activity.findViewById(R.id.fl_taopai_share_select_local_cover_img).performClick();
        ShadowActivity.IntentForResult picker = page.getNextStartedActivityForResult();
        File photo = folder.newFile("photo.jpg");
        Files.write(photo.toPath(), new byte[10]);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        page.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, picked));

        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        assertEquals(Activity.RESULT_OK, page.getResultCode());
        assertEquals(photo.getPath(), page.getResultIntent().getStringExtra("coverPath"));
    }

    @Test
    public void withNoPhotoAFrameOfTheVideoBecomesTheCover() throws Exception {
        ShareVideoCoverActivity activity = coverPage();
        activity.findViewById(R.id.btn_taopai_share_confirm_cover).performClick();
        Boot.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File cover = new File(shadowOf(activity).getResultIntent().getStringExtra("coverPath"));
        assertTrue(cover.length() > 0);
    }
}
