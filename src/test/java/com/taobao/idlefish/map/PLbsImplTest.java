/*
 * Checks that division lookups are cached in memory and on disk, and that GPS lookups return a
 * province without a result list. The lookups go through the PLbs module, with mtop answers read
 * from JSON files in a temporary folder. The cache test deletes the getbyid answer after the first
 * call, so later results can only come from the cache. A fresh PLbsImpl then loads the cache from
 * disk once the saved object appears. The request helper pumps the main looper until the callback
 * fires, for at most 5 s.
 */
package com.taobao.idlefish.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.idlefish.init.RegistryModules;
import com.taobao.idlefish.protocol.api.ApiDivisionResponse;
import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.lbs.DivisionCallback;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.protocol.net.IApiCallback;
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
import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class PLbsImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private File answer;

    @Before
    public void setUp() throws Exception {
        File answers = folder.newFolder("answers");
        // File name is the API name and version; deleting it later makes that call unanswered.
        answer = new File(answers, "mtop.taobao.idle.division.getbyid@1.0.json");
        Files.write(answer.toPath(), "{\"result\":[{\"id\":\"110101\",\"na\":\"东城区\",\"level\":3}]}"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getAbsolutePath());
        app = RuntimeEnvironment.getApplication();
        // Modules are built lazily from the boot registry on first use, and only the first setUp
        // in the process takes effect.
        RegistryModules.setUp(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(LocalGateway.ANSWERS_PROPERTY);
    }

    private List<ApiDivisionResponse> request(PLbs lbs, String id) throws InterruptedException {
        final List<ApiDivisionResponse> got = new ArrayList<>();
        // Success adds the response and failure adds null, so either one ends the wait below.
        lbs.requestLocation(id, new IApiCallback<ApiDivisionResponse>() {
            @Override
            public void onSuccess(ApiDivisionResponse response) {
                got.add(response);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                got.add(null);
            }
        });
        long deadline = System.currentTimeMillis() + 5000;
        // Callbacks are posted to the main looper, which is idled while the gateway works on other
        // threads.
        while (got.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    @Test
    public void divisionsAreCachedInMemoryAndOnDisk() throws Exception {
        PLbs lbs = XModuleCenter.moduleForProtocol(PLbs.class);
        List<ApiDivisionResponse> first = request(lbs, "110100");
        assertEquals("东城区", first.get(0).getData().result.get(0).na);

        // the server is gone: the same id is answered from the cache
        assertTrue(answer.delete());
        // The answer file is gone, so id "110100" can only be answered from the in-memory cache.
        List<ApiDivisionResponse> cached = request(lbs, "110100");
        assertEquals("110101", cached.get(0).getData().result.get(0).id);

        // a new start reads the cache persisted on disk in the idle phase
        PLbsImpl restarted = new PLbsImpl();
        long deadline = System.currentTimeMillis() + 5000;
        // The disk cache is written asynchronously, so this waits up to 5 s for the saved object
        // before the fresh instance loads it.
        while (restarted.getFishKV(app).getObject(PLbsImpl.DVISION_CACHE, CacheDivisionObject.class) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Loads the saved divisions into the fresh instance before its first request.
        restarted.idleCache(app);
        List<ApiDivisionResponse> again = request(restarted, "110100");
        assertEquals("东城区", again.get(0).getData().result.get(0).na);
    }

    @Test
    public void gpsDivisionComesBackWithoutAResultList() throws Exception {
        // The answer is a root division with one child and no result list.
        Files.write(new File(answer.getParentFile(), "mtop.taobao.idle.division.by.gps@1.0.json").toPath(),
                "{\"division\":{\"id\":1,\"na\":\"中国\",\"ch\":[{\"id\":110000,\"na\":\"北京\"}]}}"
                        .getBytes(StandardCharsets.UTF_8));
        final List<String> got = new ArrayList<>();
        XModuleCenter.moduleForProtocol(PLbs.class).getLBSInfoByGps(39.9, 116.4, new DivisionCallback() {
            @Override
            public void onGetGps(Division division) {
                got.add(division.province);
            }

            @Override
            public void onError(String msg) {
                got.add(msg);
            }

            @Override
            public void onNoGps() {
                got.add("no gps");
            }
        });
        long deadline = System.currentTimeMillis() + 5000;
        while (got.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The province is the child's name, "北京", not the root's "中国".
        assertEquals("[北京]", got.toString());
    }
}
