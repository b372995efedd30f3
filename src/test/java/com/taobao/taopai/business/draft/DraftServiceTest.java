/*
 * Drives DraftService through save, list, restore and delete of one draft, checking what each step
 * broadcasts back. Each static run call only starts a service intent on the shadow application.
 * The run helper takes that intent, hands it to the one service instance, and drains that
 * service's worker looper and then the main looper. It then returns the last local broadcast
 * caught by the receiver. The receiver and the controller must both exist before the first run
 * call.
 */
package com.taobao.taopai.business.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraftServiceTest {

    /**
     * Every broadcast caught, in arrival order; run reads only the newest one.
     */
    private final List<Intent> results = new ArrayList<>();
    /**
     * One service instance serves every command; it is created in the test before run is first
     * called.
     */
    private ServiceController<DraftService> controller;

    @Test
    public void draftIsSavedListedRestoredAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A broadcast with either result action lands in results.
        IntentFilter filter = new IntentFilter(DraftService.RESULT_ACTION_DRAFT_LIST);
        filter.addAction(DraftService.RESULT_ACTION_DRAFT_SINGLE_INFO);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, filter);
        controller = Robolectric.buildService(DraftService.class).create();

        // A 720x1280 document of 3 s with one track group holding one clip, so the restore can be
        // checked by duration and path.
        DefaultTixelDocument doc = new DefaultTixelDocument(null);
        doc.setCanvasSize(720, 1280);
        doc.setDuration(3);
        TrackGroup clips = doc.createNode(TrackGroup.class);
        VideoTrack clip = doc.createNode(VideoTrack.class);
        clip.setPath("/clips/a.mp4");
        clips.appendChild(clip);
        doc.getDocumentElement().appendChild(clips);

        // This queues a started intent; the save itself runs in the next line's run call.
        DraftService.runSaveDraft(app, doc);
        run(shadowOf(app).getNextStartedService());
        DraftService.runGetDisplayList(app);
        ArrayList<DraftDisplayInfo> list = (ArrayList<DraftDisplayInfo>)
                run(shadowOf(app).getNextStartedService()).getSerializableExtra(DraftService.K_DISPLAY_LIST);
        // Exactly one draft exists; its key drives the restore and the delete.
        assertEquals(1, list.size());
        String key = list.get(0).draftKey;

        DraftService.runRestoreDraft(app, key);
        Intent restored = run(shadowOf(app).getNextStartedService());
        assertEquals(key, restored.getStringExtra(DraftService.K_DRAFT_KEY));
        TixelDocument back = (TixelDocument) restored.getSerializableExtra(DraftService.K_DOC);
        // The restored document carries the draft key as its project key.
        assertEquals(key, ProjectCompat.getProjectKey(back));
        assertEquals(3, back.getDuration(), 0);
        assertEquals("/clips/a.mp4", ProjectCompat.findVideoTrack(back).getPath());

        DraftService.runDeleteDraft(app, key);
        run(shadowOf(app).getNextStartedService());
        DraftService.runGetDisplayList(app);
        list = (ArrayList<DraftDisplayInfo>)
                run(shadowOf(app).getNextStartedService()).getSerializableExtra(DraftService.K_DISPLAY_LIST);
        assertTrue(list.isEmpty());
        // The delete also removes the draft's file, named by its key, under taopai_draft_v1 in the
        // files directory.
        assertFalse(new File(new File(app.getFilesDir(), "taopai_draft_v1"), key).exists());
    }

    /** Hands the started intent to the service, waits for its worker, and returns the last broadcast. */
    private Intent run(Intent intent) throws Exception {
        controller.withIntent(intent).startCommand(0, 1);
        // IntentService keeps its worker looper in a private field, so reflection reaches it;
        // idling it runs the queued command.
        Field field = IntentService.class.getDeclaredField("mServiceLooper");
        field.setAccessible(true);
        shadowOf((Looper) field.get(controller.get())).idle();
        // Local broadcasts reach receivers on the main looper, so it is idled after the worker.
        shadowOf(Looper.getMainLooper()).idle();
        // If a command broadcasts nothing, this returns the previous command's broadcast rather
        // than null.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }
}
