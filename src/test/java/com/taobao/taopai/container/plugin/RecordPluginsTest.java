/*
 * Drives the record page's plugins through an editor session and checks the Android effects they
 * cause. The setup creates a session client with a project and registers the URL parameters with
 * the custom manager. It then builds a recorder model so that CustomModuleManager.initPlugins can
 * bind the plugins to the editor manager. Each plugin is then run by name with a string or map
 * argument. The permission check requests the microphone, one activity call opens the picker URL,
 * and another starts the segment preview for a result and leaves one video track per template clip
 * in the project.
 */
package com.taobao.taopai.container.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.taobao.idlefish.Boot;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.RecorderModel_Factory;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.session.Sessions;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.taopai.container.edit.MediaEditorManager;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.taopai.container.record.CustomModuleManager;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.social.bean.TemplateSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordPluginsTest {

    /**
     * Only path and duration are set; every other field of the clip keeps its default.
     */
    private static TPVideoBean clip(String path, long ms) {
        TPVideoBean clip = new TPVideoBean();
        clip.videoPath = path;
        clip.duration = ms;
        return clip;
    }

    @Test
    public void recordPluginsAskForPermissionsAndOpenThePickerAndTheSegmentPreview() {
        Boot.agreeAndBoot();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SessionBootstrap bootstrap = Sessions.createBootstrap(activity, null);
        SessionClient session = bootstrap.createSessionClient();
        // The project set here is the one every later getProject call hands to the manager, clip
        // manager and model.
        session.setProject(bootstrap.createProject());
        // The parameters come from the refactored record URL with biz_scene=tbonion and are handed
        // to the custom manager before the plugins are created.
        TaopaiParams params = TaopaiParams.from(Uri.parse(PageUrlConstants.socialRecordRefactorUrl + "?biz_scene=tbonion"));
        CustomManager.getInstance().setTaopaiParameters(params);
        // as the record page registers its plugins with its editor manager
        MediaEditorManager manager = new MediaEditorManager(session, session.getProject(), new CompositorContext());
        MediaEditorSession editor = manager.createSession();
        // The model gets audio capture, a clip manager, the project, a content catalog and a
        // recorder from the bootstrap; the int[4] is all zeros and the last three arguments are
        // null.
        RecorderModel model = RecorderModel_Factory.createModel(params, bootstrap.createAudioCaptureDevice(session, new Handler()),
                new TPClipManager(session.getProject()), session.getProject(), new int[4],
                new DownloadableContentCatalog(activity, DataService.getInstance(activity), new DownloadableContentCache(activity), 0, 0, null),
                bootstrap.createRecorder(session), null, null, null);
        // Binds the plugins to the manager, so the editor session created from it above can run
        // them by name from here on.
        new CustomModuleManager(activity.getSupportFragmentManager()).initPlugins(activity, manager, model, params, session);

        // the video mode asks for the microphone too
        editor.executePlugin("plugin_checkpermision", "record_mode_video");
        // The shadow keeps the last requestPermissions call, and RECORD_AUDIO must be among the
        // permissions it asked for.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // the import button opens the video picker
        Map<String, Object> upload = new HashMap<>();
        upload.put("class", "activity_upload");
        editor.executePlugin("plugin_callactivity", upload);
        // The picker is a plain start, read through getNextStartedActivity, and its data URI is
        // the select URL.
        assertEquals(PageUrlConstants.selectUrl, shadowOf(activity).getNextStartedActivity().getData().toString());


        TemplateSegment segment = new TemplateSegment();
        segment.filePath = "/sdcard/segment.mp4";
        segment.clips = new ArrayList<>();
        segment.clips.add(clip("/sdcard/a.mp4", 1000));
        segment.clips.add(clip("/sdcard/b.mp4", 2000));
        Map<String, Object> msg = new HashMap<>();
        msg.put("class", "activity_template_preview");
        // The segment travels under the key Segment with position 1 and a musicseekto value of 500
        // boxed as a Long; the preview intent is expected to carry the path and position as
        // VIDEO_PATH and VIDEO_POSITION.
        msg.put("Segment", segment);
        msg.put("position", 1);
        msg.put("musicseekto", 500L);
        editor.executePlugin("plugin_callactivity", msg);

        // The preview is started for a result, so it is read with getNextStartedActivityForResult
        // and not with getNextStartedActivity.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PageUrlConstants.socialLivePreviewUrl, next.getData().toString());
        assertEquals("/sdcard/segment.mp4", next.getStringExtra("VIDEO_PATH"));
        assertEquals(1, next.getIntExtra("VIDEO_POSITION", -1));
        // The two clips of the segment end up as two video tracks in the session's project.
        assertEquals(2, ProjectCompat.getVideoTrackCount(session.getProject()));
    }
}
