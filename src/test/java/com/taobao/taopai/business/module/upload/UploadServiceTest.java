/*
 * Starts UploadService with upload intents and reads back the broadcasts it sends. A helper builds
 * the intent with the video path, biz code and cover extras. After the command, the main looper is
 * drained, then the first and last broadcasts are checked. One test covers a successful
 * video-and-cover upload; the other covers a video path that does not exist.
 */
package com.taobao.taopai.business.module.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.share.model.ShareVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    /**
     * The action string and the extra keys filePath, bizcode and coverImage are what the service
     * reads.
     */
    private Intent upload(String video, String cover) {
        Intent intent = new Intent("com.taobao.taopai.service.upload.video");
        intent.putExtra("filePath", video);
        intent.putExtra("bizcode", "taopai_video");
        intent.putExtra("coverImage", cover);
        return intent;
    }

    @Test
    public void videoAndCoverUploadReportProgressThenTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = File.createTempFile("clip", ".mp4");
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        Files.write(cover.toPath(), new byte[]{4});

        // startCommand passes flags 0 and start id 1; draining the main looper delivers the
        // broadcasts the service posted.
        Robolectric.buildService(UploadService.class).create().withIntent(upload(video.getPath(), cover.getPath())).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With these tiny files, the very first broadcast already reports 100 percent progress.
        assertEquals("action_upload_progress", sent.get(0).getAction());
        assertEquals(100, sent.get(0).getIntExtra("param_upload_progress", 0));
        // The last broadcast carries the result as JSON; its coverUrl must be the cover file's
        // URI.
        Intent done = sent.get(sent.size() - 1);
        assertEquals("action_upload_complete", done.getAction());
        ShareVideoInfo result = JSON.parseObject(done.getStringExtra("param_upload_result"), ShareVideoInfo.class);
        assertEquals(cover.toURI().toString(), result.coverUrl);
    }

    @Test
    public void aMissingVideoIsReportedAsAnError() {
        Application app = RuntimeEnvironment.getApplication();
        // A path that does not exist and no cover image.
        Robolectric.buildService(UploadService.class).create().withIntent(upload("/no/such.mp4", null)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("action_upload_error", last.getAction());
        // The error message must mention FILE_NOT_FOUND.
        assertTrue(last.getStringExtra("param_upload_error_msg").contains("FILE_NOT_FOUND"));
    }
}
