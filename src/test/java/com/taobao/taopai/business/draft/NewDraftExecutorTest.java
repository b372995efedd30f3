/*
 * Saves photo drafts with NewDraftExecutor, reads them back and updates their extras, and deletes
 * them through DraftUniService. The project's root track is the document element, and each track
 * group appended under it holds one image. Drafts are looked up by biz scene plus the draft id
 * from the save result. Deletion is requested by an intent whose draft_param JSON names the biz
 * scene and the ids. The test then waits for the file to disappear.
 */
package com.taobao.taopai.business.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taobao.taopai.business.draft.model.SaveDraftResult;
import com.taobao.tixel.dom.nle.impl.DefaultTixelDocument;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.nle.DefaultProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewDraftExecutorTest {

    @Test
    public void aPhotoDraftIsSavedReadBackWithItsExtrasAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DefaultTixelDocument doc = new DefaultTixelDocument(null);
        TrackGroup photo = doc.createNode(TrackGroup.class);
        ImageTrack image = doc.createNode(ImageTrack.class);
        image.setPath("/photos/a.jpg");
        photo.appendChild(image);
        // The root track is the document element itself, so the photo group appended after this
        // still sits under the root.
        DefaultProject project = new DefaultProject(doc);
        project.setRootTrack(doc.getDocumentElement());
        doc.getDocumentElement().appendChild(photo);

        NewDraftExecutor executor = new NewDraftExecutor(app);
        // One result comes back per photo group, which is why two groups give two results in the
        // last test.
        List<SaveDraftResult> saved = executor.savePhotoDraft("biz", null, project);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isSuccess);
        String id = saved.get(0).draftId;

        // The draft comes back as the photo's track group, whose first child is the image.
        TrackGroup back = executor.getDraft("biz", id);
        assertEquals("/photos/a.jpg", ((ImageTrack) back.getFirstChild()).getPath());
        // True is returned when the extras were stored; the single k to v pair is then read back.
        assertTrue(executor.updateDraftExtras("biz", id, Collections.singletonMap("k", "v")));
        assertEquals("v", executor.getDraftExtras("biz", id).get("k"));

        Intent delete = new Intent("com.taobao.taopai.service.delete.draft");
        // The draft_param JSON gives the biz scene and the list of draft ids to delete.
        delete.putExtra("draft_param", "{\"biz_scene\": \"biz\", \"drafts\": [\"" + id + "\"]}");
        Robolectric.buildService(DraftUniService.class).create().withIntent(delete).startCommand(0, 1);
        // The file is not gone when startCommand returns. The loop polls up to 200 times, 10 ms
        // apart (about 2 s), idling the main looper each turn, and stops early once the file is
        // gone.
        for (int i = 0; i < 200 && NewDraftExecutor.findDraftFile(app, "biz", id) != null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(NewDraftExecutor.findDraftFile(app, "biz", id));
    }

    @Test
    public void theServiceStopsItselfAfterADeleteCommand() {
        Intent delete = new Intent("com.taobao.taopai.service.delete.draft");
        // The id none was never saved; the service must still stop itself.
        delete.putExtra("draft_param", "{\"biz_scene\": \"biz\", \"drafts\": [\"none\"]}");
        DraftUniService service = Robolectric.buildService(DraftUniService.class).create().withIntent(delete)
                .startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void eachPhotoDraftGivesItsOwnPhoto() throws Exception {
        DefaultTixelDocument doc = new DefaultTixelDocument(null);
        DefaultProject project = new DefaultProject(doc);
        project.setRootTrack(doc.getDocumentElement());
        // Groups are appended in order a then b, so save results follow that order.
        for (String path : new String[] { "/photos/a.jpg", "/photos/b.jpg" }) {
            TrackGroup photo = doc.createNode(TrackGroup.class);
            ImageTrack image = doc.createNode(ImageTrack.class);
            image.setPath(path);
            photo.appendChild(image);
            doc.getDocumentElement().appendChild(photo);
        }

        NewDraftExecutor executor = new NewDraftExecutor(RuntimeEnvironment.getApplication());
        List<SaveDraftResult> saved = executor.savePhotoDraft("biz", null, project);
        assertEquals(2, saved.size());
        // The photo index comes first: index 0 with the first draft id gives a.jpg, index 1 with
        // the second gives b.jpg.
        assertEquals("/photos/a.jpg", executor.getOriginalPhotoPath(0, "biz", saved.get(0).draftId));
        assertEquals("/photos/b.jpg", executor.getOriginalPhotoPath(1, "biz", saved.get(1).draftId));
    }
}
