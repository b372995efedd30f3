/*
 * Runs the upload client against LocalGateway, which answers two mtop APIs from JSON files in a
 * temp directory. setUp builds a ShareVideoInfo that points at small temp video and cover files. A
 * TaskListener appends progress values, completed videos and errors to thread-safe lists, and
 * await drains the main looper until the watched list fills. One test follows a tracked task to
 * completion; the other follows upload to its publish result.
 */
package com.taobao.taopai.business.module.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.taobao.taopai.business.share.model.ShareVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.LocalGateway;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerClientTest {

    /**
     * Copy-on-write lists let listener callbacks add entries from any thread while the test thread
     * reads them.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final List<ShareVideoInfo> completed = new CopyOnWriteArrayList<>();
    private final List<Throwable> errors = new CopyOnWriteArrayList<>();
    private ShareVideoInfo info;

    @Before
    public void setUp() throws Exception {
        File answers = Files.createTempDirectory("answers").toFile();
        Files.write(new File(answers, "mtop.taopai.share.material.save@1.0.json").toPath(),
                "{\"data\": {\"result\": \"m7\"}}".getBytes("UTF-8"));
        Files.write(new File(answers, "mtop.taopai.share.publish@1.0.json").toPath(),
                "{\"data\": {\"videoId\": \"v9\", \"shareUrl\": \"https://share/v9\"}}".getBytes("UTF-8"));
        // Points the gateway at the answers directory; each test reads it from this system
        // property.
        System.setProperty(LocalGateway.ANSWERS_PROPERTY, answers.getPath());

        File video = File.createTempFile("clip", ".mp4");
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Files.write(cover.toPath(), new byte[]{4});
        info = new ShareVideoInfo();
        info.mLocalVideoPath = video.getPath();
        info.mLocalVideoCoverPath = cover.getPath();
        info.mUploadVideoBizCode = "taopai_video";
        info.mTitle = "我的视频";
    }

    private TaskListener listener() {
        return new TaskListener() {
            @Override
            public void onProgress(ShareVideoInfo video, int value) {
                progress.add(value);
            }

            @Override
            public void onError(ShareVideoInfo video, Throwable e) {
                errors.add(e);
            }

            @Override
            public void onTaskCompleted(ShareVideoInfo video) {
                completed.add(video);
            }

            @Override
            public void onTaskRemove(ShareVideoInfo video) {
            }

            @Override
            public void onTaskCountChanged(int count) {
            }
        };
    }

    /**
     * Waits at most 500 × 10 ms, about 5 s. It returns early once the list has an entry, or as
     * soon as any error is recorded, so a failure shows up at the assertions.
     */
    private void await(List<?> list) throws InterruptedException {
        for (int i = 0; i < 500 && list.isEmpty() && errors.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aTaskReportsItsProgressToTheListAndLeavesItWhenDone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UploadManagerClient client = new UploadManagerClient(app);
        client.addListener(listener());

        // The task is in the list straight after it is added, before any upload work has run.
        client.addTaskTracked(info, null, null);
        assertEquals(1, client.getTasks().size());
        await(completed);

        assertTrue(errors.isEmpty());
        assertEquals(info, completed.get(0));
        // Progress ends at 100 and passes through 99 on the way.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(progress.contains(99));
        // The tracked path stores the material.save result as videoId, unlike the publish result
        // checked in the next test.
        assertEquals("m7", info.videoId);
        assertTrue(client.getTasks().isEmpty());
    }

    @Test
    public void publishSendsTheTitleAndTheUploadedCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UploadManagerClient client = new UploadManagerClient(app);
        List<ShareVideoInfo> published = new CopyOnWriteArrayList<>();

        // The callback gets either a result or an error, and each goes to its own list.
        client.upload(info).subscribe((result, error) -> {
            if (result != null) {
                published.add(result);
            } else {
                errors.add(error);
            }
        });
        await(published);

        assertEquals("v9", published.get(0).videoId);
        assertEquals("https://share/v9", published.get(0).shareUrl);
        MtopRequest request = null;
        // Keeps the last publish request seen among everything the gateway answered.
        for (MtopRequest r : LocalGateway.getAnswered()) {
            if ("mtop.taopai.share.publish".equals(r.getApiName())) {
                request = r;
            }
        }
        assertTrue(request.getData().contains("我的视频"));
        // In this setup the cover upload yields the cover file's URI, and the publish data must
        // carry it.
        assertTrue(request.getData().contains(new File(info.mLocalVideoCoverPath).toURI().toString()));
    }
}
