/*
 * Opens the tag picker against a gateway answer with two groups, 风格 with two tags and 场景 with one.
 * It checks that the request carried the entry URL's scene and that a second pick in a group
 * replaces the first. It also checks that confirm is disabled while a group still has no pick, and
 * that the result lists the picks in group order. The tag helper finds a tag's TextView by its
 * text anywhere in the container's view tree.
 */
package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.view.share.TagGroupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class ShareVideoTagsActivityTest {

    /**
     * Depth-first search that descends into each ViewGroup child before looking at later siblings
     * and returns the first TextView whose text equals name, or null. A ViewGroup child is
     * searched but never matched itself.
     */
    private static TextView tag(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) {
                TextView found = tag((ViewGroup) group.getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            } else if (group.getChildAt(i) instanceof TextView
                    && name.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                return (TextView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void oneTagPerGroupIsPickedAndHandedBack() throws Exception {
        // Made with Files.createTempDirectory, so unlike a TemporaryFolder it is not deleted after
        // the test.
        File answers = Files.createTempDirectory("answers").toFile();
        Files.write(new File(answers, "mtop.taopai.share.video.tags@1.0.json").toPath(), ("{\"data\": {\"groups\": ["
                + "{\"categoryId\": \"3\", \"categoryName\": \"风格\", \"tags\": [{\"tagId\": \"11\", \"name\": \"清新\"}, {\"tagId\": \"12\", \"name\": \"复古\"}]},"
                + "{\"categoryId\": \"5\", \"categoryName\": \"场景\", \"tags\": [{\"tagId\": \"21\", \"name\": \"户外\"}]}]}}").getBytes("UTF-8"));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getPath());
        Boot.agreeAndBoot();

        // as the publish page opens it: the page's URL, the entry URL and no earlier picks
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrlConstants.shareVideoTagsUrl))
                .putExtra("URL", "http://h5.m.taobao.com/taopai/publish.html?biz_scene=tbonion");
        ShareVideoTagsActivity activity = Robolectric.buildActivity(ShareVideoTagsActivity.class, intent).setup().get();
        ViewGroup groups = activity.findViewById(R.id.ll_taopai_share_group_tags_container);
        // Two child rows mean the answer was parsed and both groups were rendered.
        Boot.idleUntil(() -> groups.getChildCount() == 2);
        // The last recorded request is the tag query, and its body carries the biz_scene taken
        // from the URL extra.
        assertTrue(LocalGateway.getAnswered().get(LocalGateway.getAnswered().size() - 1).getData().contains("tbonion"));

        tag(groups, "清新").performClick();
        tag(groups, "复古").performClick();
        // Picking 复古 in the same group deactivated 清新.
        assertFalse(tag(groups, "清新").isActivated());
        // Only the first group has a pick at this point, so confirm is still disabled.
        assertFalse(activity.findViewById(R.id.btn_taopai_share_confirm_tags).isEnabled());
        tag(groups, "户外").performClick();
        activity.findViewById(R.id.btn_taopai_share_confirm_tags).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<TagGroupView.GroupTags> picked = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("video_selected_tags");
        // One tag per group, in group order: 12 from 风格, then 21 from 场景.
        assertEquals(2, picked.size());
        assertEquals("12", picked.get(0).tagId);
        assertEquals("21", picked.get(1).tagId);
    }
}
