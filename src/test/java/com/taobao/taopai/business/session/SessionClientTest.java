/*
 * Checks that a DefaultSessionClient carries its mission id and project to the next page through
 * an intent. A second client initialized from that intent must rebuild the project's canvas size.
 * It also pins the usage rule: the first sub-mission set decides the usage. So the recorder stays
 * VIDEO_CAPTURE after VIDEOEDIT, while the editor, whose first sub-mission is VIDEOEDIT, reports
 * VIDEO_EDIT.
 */
package com.taobao.taopai.business.session;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.taobao.taopai.tracking.Mission;
import com.taobao.tixel.api.session.SessionUsage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionClientTest {

    @Test
    public void sessionDataCarriesTheProjectToTheNextPage() {
        Application app = RuntimeEnvironment.getApplication();
        // The recorder and the editor share the mission id "mission-1" and differ only in the
        // second Mission argument, 0 here and 1 below.
        DefaultSessionClient recorder = new DefaultSessionClient(app, new Mission("mission-1", 0), null, null);
        // the first sub-mission decides the usage
        recorder.setSubMission(SubMission.RECORE);
        recorder.setSubMission(SubMission.VIDEOEDIT);
        assertEquals(SessionUsage.VIDEO_CAPTURE, recorder.getUsage());
        // The canvas size set on the recorder's document must come back as the editor's project
        // width and height.
        recorder.getProject().getDocument().setCanvasSize(720, 1280);

        Intent next = new Intent();
        recorder.fillSessionData(next);
        assertEquals("mission-1", next.getStringExtra(DefaultSessionClient.KEY_MISSION_ID));

        DefaultSessionClient editor = new DefaultSessionClient(app, new Mission("mission-1", 1), null, null);
        // Reads what fillSessionData wrote into the intent above.
        editor.initialize(next);
        assertEquals(720, editor.getProject().getWidth());
        assertEquals(1280, editor.getProject().getHeight());
        editor.setSubMission(SubMission.VIDEOEDIT);
        assertEquals(SessionUsage.VIDEO_EDIT, editor.getUsage());

        // Both clients are closed once the checks are done.
        recorder.close();
        editor.close();
    }
}
