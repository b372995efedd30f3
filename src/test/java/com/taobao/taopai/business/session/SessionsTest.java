/*
 * Builds a SessionBootstrap from a plain activity whose intent carries a capture URL. It checks
 * that each of the bootstrap's factories returns an object for the client it created. A project
 * made by the bootstrap and set on the client must come back as the very same instance. The client
 * is closed at the end.
 */
package com.taobao.taopai.business.session;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taobao.taopai.business.project.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    @Test
    public void bootstrapBuildsASessionAndItsParts() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://h5.m.taobao.com/taopai/capture.html?biz_scene=tbonion"));
        // get() without setup() never runs the activity's lifecycle; only its intent and context
        // are needed here.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(activity, null);

        SessionClient client = bootstrap.createSessionClient();
        assertNotNull(client.getId());
        assertFalse(client.isBroken());
        Project project = bootstrap.createProject();
        client.setProject(project);
        // Checked by identity: the client must hold the given instance, not a copy.
        assertSame(project, client.getProject());

        assertNotNull(bootstrap.createMission(client));
        assertNotNull(bootstrap.createThumbnailer(client));
        assertNotNull(bootstrap.createMediaTranscoder(client));
        client.close();
    }
}
