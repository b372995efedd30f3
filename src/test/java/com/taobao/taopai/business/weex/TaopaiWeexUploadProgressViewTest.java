/*
 * Checks that the upload progress component follows only the upload task whose local video path
 * equals its task key. It must show that task's percent and tell the page through its JS callback
 * once the task completes. Host stands in for the page's context: it keeps each
 * UploadProgressClient the view registers. That lets the test push TaskModel updates into the view
 * the way an upload service would.
 */
package com.taobao.taopai.business.weex;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.upload.TaskModel;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaopaiWeexUploadProgressViewTest {

    /**
     * The Weex instance is built on this context, and the view is expected to find its
     * UploadProgressHost through it.
     */
    static class Host extends ContextWrapper implements UploadProgressHost {
        /**
         * Filled by addVideoProgressListener; the test reads entry 0 to deliver progress.
         */
        final List<UploadProgressClient> clients = new ArrayList<>();

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void addVideoProgressListener(UploadProgressClient listener) {
            clients.add(listener);
        }
    }

    @Test
    public void theTaskWithItsKeyShowsProgressAndTellsThePageWhenDone() {
        Host host = new Host();
        TaopaiWeexUploadProgressView view = new TaopaiWeexUploadProgressView(new WXSDKInstance(host), null,
                new BasicComponentData("1", "tp-upload-progress", "0"));
        view.createView();
        final List<Object> told = new ArrayList<>();
        // Both invoke paths append to told, so the check below counts either kind of call from the
        // view.
        view.setCallback(new JSCallback() {
            @Override
            public void invoke(Object data) {
                told.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                told.add(data);
            }
        });
        // Setting the key must register exactly one listener with the host.
        view.setTaskKey("/v/a.mp4");
        assertEquals(1, host.clients.size());

        ShareVideoInfo other = new ShareVideoInfo();
        other.mLocalVideoPath = "/v/b.mp4";
        ShareVideoInfo mine = new ShareVideoInfo();
        mine.mLocalVideoPath = "/v/a.mp4";
        mine.videoId = "v1";
        TaskModel task = new TaskModel(1, mine, null, false, null);
        task.status = 1;
        task.progress = 40;
        // The update for b.mp4 comes first. It must leave the view alone, so the percent shown
        // afterwards is a.mp4's 40.
        host.clients.get(0).progress(new TaskModel(2, other, null, false, null));
        host.clients.get(0).progress(task);
        View root = view.getHostView();
        assertEquals("40%", ((TextView) root.findViewById(R.id.tv_percent)).getText().toString());
        // Nothing is reported to the page while the task is still in progress.
        assertEquals(0, told.size());

        // At 100 with status 1, the view must hide itself and report a map with the status as the
        // string "1" and the uploaded video id.
        task.progress = 100;
        host.clients.get(0).progress(task);
        assertEquals(View.GONE, root.getVisibility());
        assertEquals("1", ((Map) told.get(0)).get("status"));
        assertEquals("v1", ((Map) told.get(0)).get("videoId"));
    }
}
