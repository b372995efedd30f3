/*
 * Tests two parts of the router. The interceptor engine picks interceptors by their from/to path
 * annotations and runs them in priority order until one stops the chain. The image-editor URL is
 * chosen from an imageRefactorList remote setting. Interceptors write to one static list, which
 * the test clears between its two routes. Settings are written to a temp JSON file named by a
 * system property, which is cleared in a finally block.
 */
package com.taobao.taopai.business.bizrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.bizrouter.interceptor.IRouterInterceptor;
import com.taobao.taopai.business.bizrouter.interceptor.InterceptorEngine;
import com.taobao.taopai.business.bizrouter.interceptor.InterceptorResult;
import com.taobao.taopai.business.bizrouter.interceptor.PathCondition;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouterRulesTest {

    /**
     * Static and shared by every interceptor below, so the order they ran in can be read back; it
     * is never cleared before the first route, so it assumes nothing else wrote to it.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * Matches only the route from "record" to "preview"; its result lets the chain go on.
     */
    @PathCondition(from = "record", to = "preview")
    static class ExactStep implements IRouterInterceptor {
        @Override
        public InterceptorResult execute(Activity activity, Bundle queryParams) {
            calls.add("exact");
            return new InterceptorResult(false, false);
        }
    }

    /**
     * "?" matches any source; returning true for both flags is what ends the chain on a preview
     * route.
     */
    @PathCondition(from = "?", to = "preview")
    static class AnySourceStep implements IRouterInterceptor {
        @Override
        public InterceptorResult execute(Activity activity, Bundle queryParams) {
            calls.add("anySource");
            return new InterceptorResult(true, true);
        }
    }

    /**
     * Matches any target from "record"; its result lets the chain go on.
     */
    @PathCondition(from = "record", to = "?")
    static class AnyTargetStep implements IRouterInterceptor {
        @Override
        public InterceptorResult execute(Activity activity, Bundle queryParams) {
            calls.add("anyTarget");
            return new InterceptorResult(false, false);
        }
    }

    /**
     * "nowhere" is not a known page, and the engine does not register this interceptor.
     */
    @PathCondition(from = "nowhere", to = "preview")
    static class UnmappedStep implements IRouterInterceptor {
        @Override
        public InterceptorResult execute(Activity activity, Bundle queryParams) {
            calls.add("unmapped");
            return new InterceptorResult(true, false);
        }
    }

    @Test
    public void interceptorsRunByPriorityUntilOneStopsPropagation() {
        InterceptorEngine engine = new InterceptorEngine();
        engine.addInterceptor(new ExactStep());
        engine.addInterceptor(new AnySourceStep());
        engine.addInterceptor(new AnyTargetStep());
        engine.addInterceptor(new UnmappedStep());
        // Four added, three kept: the interceptor whose source is "nowhere" is dropped when it is
        // added.
        assertEquals(3, engine.interceptors.size());

        assertTrue(engine.intercept(null, null, "record", "preview"));
        // anyTarget also matches record→preview but never runs, because anySource stops the chain
        // first.
        assertEquals("[exact, anySource]", calls.toString());

        calls.clear();
        assertFalse(engine.intercept(null, null, "record", "publish"));
        // Only anyTarget matches record→publish; it neither intercepts nor stops, so intercept
        // returns false.
        assertEquals("[anyTarget]", calls.toString());
    }

    private static void orange(String imageRefactorList) throws Exception {
        File file = File.createTempFile("orange", ".json");
        file.deleteOnExit();
        try (FileWriter writer = new FileWriter(file)) {
            // The list is stored as a JSON string inside the settings JSON, so its own quotes are
            // escaped.
            writer.write("{\"taopai\": {\"imageRefactorList\": \"" + imageRefactorList.replace("\"", "\\\"") + "\"}}");
        }
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, file.getAbsolutePath());
    }

    @Test
    public void imageEditorPageFollowsTheRollout() throws Exception {
        try {
            // "*" sends every business to the new editor and "-" sends none there.
            orange("*");
            assertEquals(PageUrlConstants.newImageEditUrl, PageUrlConstants.chooseImageEditUrl("tbonion", RuntimeEnvironment.getApplication()));
            orange("-");
            assertEquals(PageUrlConstants.imageEditFallbackUrl, PageUrlConstants.chooseImageEditUrl("tbonion", RuntimeEnvironment.getApplication()));
            // a device bucket is at most 100, so 100 admits every device and -1 none
            orange("[\"rate|-1\", \"tbonion|100\"]");
            assertEquals(PageUrlConstants.newImageEditUrl, PageUrlConstants.chooseImageEditUrl("tbonion", RuntimeEnvironment.getApplication()));
            // "rate" is listed with -1, so no device passes; "other" is not listed at all and also
            // gets the fallback.
            assertEquals(PageUrlConstants.imageEditFallbackUrl, PageUrlConstants.chooseImageEditUrl("rate", RuntimeEnvironment.getApplication()));
            assertEquals(PageUrlConstants.imageEditFallbackUrl, PageUrlConstants.chooseImageEditUrl("other", RuntimeEnvironment.getApplication()));
        } finally {
            System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
        }
    }
}
