/*
 * Tests that a request sent through the PApiContext module is answered from JSON files in a
 * temporary folder, named by LocalGateway's answers property. send posts a rule-config request
 * whose callback stores the response or failure code in one-slot arrays. It then idles the
 * Robolectric main looper until one of them is set or five seconds pass. One test writes an answer
 * file and checks the parsed response; the other writes none and expects a failure code.
 */
package com.taobao.android.remoteobject.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.fleamarket.business.behavir.protocol.ApiGetRuleConfigRequest;
import com.taobao.fleamarket.business.behavir.protocol.ApiGetRuleConfigResponse;
import com.taobao.idlefish.init.RegistryModules;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.xmc.XModuleCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class ApiContextTest {

    @Rule
    public TemporaryFolder answers = new TemporaryFolder();

    /**
     * One-element arrays let the anonymous callback store results that send's loop and the tests
     * read. JUnit makes a fresh instance for each test, so both start as null.
     */
    private final ApiGetRuleConfigResponse[] success = new ApiGetRuleConfigResponse[1];
    private final String[] failure = new String[1];

    @Before
    public void setUp() {
        RegistryModules.setUp(RuntimeEnvironment.getApplication());
        // Points the gateway at this test's folder. tearDown clears the property so it does not
        // carry into other tests.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getRoot().getAbsolutePath());
    }

    @After
    public void tearDown() {
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    private void send() throws Exception {
        ApiGetRuleConfigRequest request = new ApiGetRuleConfigRequest();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ApiCallBack<ApiGetRuleConfigResponse>() {
            @Override
            public void onFailed(String code, String msg) {
                failure[0] = code;
            }

            @Override
            public void onSuccess(ApiGetRuleConfigResponse obj) {
                success[0] = obj;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (success[0] == null && failure[0] == null && System.currentTimeMillis() < end) {
            // Runs pending main-looper tasks, where the callback can be delivered. The short sleep
            // lets other threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void answerReachesCallbackAsItsResponseClass() throws Exception {
        // The file is named after the request's API and version; getApi below confirms the API
        // part. The JSON gives one rule with ruleType 2 and rule "r1".
        Files.write(new File(answers.getRoot(), "mtop.taobao.idle.behavir.rule.get@1.0.json").toPath(),
                "{\"data\":{\"ruleList\":[{\"enable\":1,\"ruleType\":2,\"rule\":\"r1\"}]}}".getBytes(StandardCharsets.UTF_8));

        send();

        assertNull(failure[0]);
        assertNotNull(success[0]);
        assertEquals(ApiCallBack.SUCCESS, success[0].getCode());
        assertEquals("mtop.taobao.idle.behavir.rule.get", success[0].getApi());
        assertEquals(1, success[0].getData().ruleList.size());
        assertEquals(2, success[0].getData().ruleList.get(0).ruleType);
        assertEquals("r1", success[0].getData().ruleList.get(0).rule);
    }

    @Test
    public void failedAnswerGoesToOnFailed() throws Exception {
        // No answer file is written here, so the gateway reports the API as not found.
        send();

        assertNull(success[0]);
        assertEquals("FAIL_SYS_API_NOT_FOUNDED", failure[0]);
    }
}
