package com.taobao.taopai.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.aliweex.bundle.WeexPageFragment;
import com.taobao.taopai.business.weex.TaopaiWeexModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TPQNAActivityTest {

    @Test
    public void theQuestionPickedOnTheWeexPageIsHandedBack() {
        TPQNAActivity activity = Robolectric.buildActivity(TPQNAActivity.class).setup().get();
        WeexPageFragment page = (WeexPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WeexPageFragment.FRAGMENT_TAG);
        assertEquals("{\"bizType\":\"guang\"}", page.getInitData());

        TaopaiWeexModule module = new TaopaiWeexModule();
        module.mWXSDKInstance = page.getWXSDKInstance();
        Map<String, String> picked = new HashMap<>();
        picked.put(TPQNAActivity.K_QNA_ID, "42");
        picked.put(TPQNAActivity.K_QNA_TITLE, "怎么选尺码");
        module.finished(picked);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        TPQNAActivity.QNAModel model = TPQNAActivity.getQnaModel(result);
        assertEquals("42", model.id);
        assertEquals("怎么选尺码", model.title);
    }
}
