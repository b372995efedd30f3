/*
 * Opens SocialVideoPreviewActivityRefactor on the editor test's page intent, which carries a
 * session project of two clips and biz_scene tbonion. The page must stay open, and its next button
 * must start the merge page. A fresh session client built from that started intent must read back
 * both video tracks. A link whose elements parameter is an empty list must close the page at once.
 */
package com.taobao.taopai.business.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.SocialVideoPreviewActivityRefactor;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialVideoPreviewActivityRefactorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void previewOpensOnTheRecordedProjectAndGoesOnToTheExport() throws Exception {
        Intent intent = TPEditVideoActivityTest.pageIntent(folder, PageUrlConstants.socialPreviewUrl + "?biz_scene=tbonion");
        SocialVideoPreviewActivityRefactor activity = Robolectric.buildActivity(SocialVideoPreviewActivityRefactor.class, intent).setup().get();
        Boot.idle(200);
        assertFalse(activity.isFinishing());

        // the container's next button goes on to the export with the project
        activity.findViewById(R.id.video_edit_next).performClick();
        Boot.idle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only the paths are compared, so query parameters on the started page do not matter.
        assertEquals(Uri.parse(PageUrlConstants.mergeVideoUrl).getPath(), next.getData().getPath());
        // A new bootstrap on the activity rebuilds the project from the extras of the started
        // intent.
        SessionClient merge = Sessions.createBootstrap(activity, null).createSessionClient();
        merge.initialize(next);
        assertEquals(2, ProjectCompat.getVideoTrackCount(merge.getProject()));
    }

    @Test
    public void aLinkWithAnEmptyElementListClosesThePage() throws Exception {
        // Booting is done here directly, since this test does not go through pageIntent.
        Boot.agreeAndBoot();
        // %5B%5D is the URL-encoded [], an element list with nothing in it.
        Uri link = Uri.parse(PageUrlConstants.socialPreviewUrl + "?biz_scene=tbonion&elements=%5B%5D");
        SocialVideoPreviewActivityRefactor activity = Robolectric.buildActivity(SocialVideoPreviewActivityRefactor.class,
                new Intent(Intent.ACTION_VIEW, link)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
