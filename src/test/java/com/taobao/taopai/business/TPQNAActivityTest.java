/*
 * Checks the question page's link with its Weex page. openPage boots, opens the activity, finds
 * its WeexPageFragment by tag and binds a fresh TaopaiWeexModule to that fragment's instance, the
 * way a script call would reach it. The module's finished, openUrl and back calls are then checked
 * through the activity's result and its next started intent.
 */
package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.aliweex.bundle.WeexPageFragment;
import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.weex.TaopaiWeexModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TPQNAActivityTest {

    /**
     * Set by openPage; the tests read its result and started intents through its shadow.
     */
    private TPQNAActivity activity;

    /** The module as the question page's script reaches it: bound to the page's instance. */
    private TaopaiWeexModule openPage(Intent intent) {
        Boot.agreeAndBoot();
        activity = Robolectric.buildActivity(TPQNAActivity.class, intent).setup().get();
        WeexPageFragment page = (WeexPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WeexPageFragment.FRAGMENT_TAG);
        TaopaiWeexModule module = new TaopaiWeexModule();
        // Binds the module to the fragment's instance, so its calls act on this page.
        module.mWXSDKInstance = page.getWXSDKInstance();
        return module;
    }

    @Test
    public void theQuestionPickedOnTheWeexPageIsHandedBack() {
        TaopaiWeexModule module = openPage(new Intent());
        WeexPageFragment page = (WeexPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WeexPageFragment.FRAGMENT_TAG);
        // With no extras, the init data passed to the page is only the bizType.
        assertEquals("{\"bizType\":\"guang\"}", page.getInitData());

        Map<String, String> picked = new HashMap<>();
        picked.put(TPQNAActivity.K_QNA_ID, "42");
        picked.put(TPQNAActivity.K_QNA_TITLE, "怎么选尺码");
        // finished takes the map keyed by K_QNA_ID and K_QNA_TITLE and sets the result with no
        // idle in between.
        module.finished(picked);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // getQnaModel reads the id and title back out of the result intent.
        TPQNAActivity.QNAModel model = TPQNAActivity.getQnaModel(result);
        assertEquals("42", model.id);
        assertEquals("怎么选尺码", model.title);
    }

    @Test
    public void backHandsTheEarlierQuestionBackAndOpenUrlOpensThePage() {
        TPQNAActivity.QNAModel earlier = new TPQNAActivity.QNAModel();
        earlier.id = "7";
        earlier.title = "能退吗";
        // An earlier pick is passed in under qna_info; back with a null argument hands that same
        // model back.
        TaopaiWeexModule module = openPage(new Intent().putExtra("qna_info", earlier));

        // openUrl starts an activity whose data is the given URL.
        module.openUrl(PageUrlConstants.uploadManagerUrl);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(PageUrlConstants.uploadManagerUrl), opened.getData());

        module.back(null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("7", TPQNAActivity.getQnaModel(shadowOf(activity).getResultIntent()).id);
    }
}
