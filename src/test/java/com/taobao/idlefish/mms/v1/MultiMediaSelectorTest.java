/*
 * Tests that drive the media selector module through its protocol and through SystemMediaHandler,
 * checking which activity each request starts and what comes back to the caller. Each test builds
 * a host activity, makes the call, idles the main looper so posted work runs, then reads the
 * recorded start-for-result intent. It then feeds a fake result back through receiveResult and
 * idles again before asserting on the callback. Two tests set a system property to a temporary
 * settings file or to the cache directory, and clear it in finally so later tests see the
 * defaults. hostWithACamera registers a component that accepts ACTION_IMAGE_CAPTURE, so the camera
 * path has an activity to resolve to.
 */
package com.taobao.idlefish.mms.v1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.outside.shadow.LocalMediaStore;
import com.taobao.idlefish.Boot;
import com.taobao.idlefish.protocol.mms.ActionDone;
import com.taobao.idlefish.protocol.mms.MmsImg;
import com.taobao.idlefish.protocol.mms.MmsVideo;
import com.taobao.idlefish.protocol.mms.PMultiMediaSelector;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.multimedia.MultiMediaManager;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.workflow.WorkflowLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiMediaSelectorTest {

    @Test
    public void editOpensTheMediaEntryAndHandsBackWhatItReturns() {
        Boot.agreeAndBoot();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MmsImg img = new MmsImg();
        img.localPath = "/sdcard/a.jpg";
        ArrayList<MmsImg> imgs = new ArrayList<>();
        imgs.add(img);
        // Collects the three onDone arguments in order; a size of 3 after the result arrives shows
        // the callback fired once.
        final List<Object> done = new ArrayList<>();
        // The images list holds the single entry whose localPath must reappear, JSON-encoded, in
        // the entry URI checked below.
        XModuleCenter.moduleForProtocol(PMultiMediaSelector.class).startToEdit(host, imgs, null, false,
                PMultiMediaSelector.AUCTION_TYPE_ITEM, new ActionDone() {
                    @Override
                    public void onDone(int result, List<MmsImg> images, List<MmsVideo> videos) {
                        done.add(result);
                        done.add(images.get(0).localPath);
                        // Reads the first video, so the result handling must build a video entry
                        // from the videoURL and coverImage extras.
                        done.add(videos.get(0).coverPath);
                    }
                });
        // Idling runs whatever startToEdit posted to the main looper; without it, no started
        // intent would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The intent is resolved through the package manager, so the assertion holds whether the
        // intent names the component directly or is matched by a filter.
        assertEquals(WorkflowLauncherActivity.class.getName(),
                host.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        // The request parameters travel as query parameters of the intent's data URI; images is a
        // JSON array whose objects carry localPath.
        Uri entry = started.intent.getData();
        assertEquals(String.valueOf(PMultiMediaSelector.MODE_EFFECT_EDIT), entry.getQueryParameter("mode"));
        assertEquals("idlefish_publish", entry.getQueryParameter("biz_scene"));
        assertEquals("/sdcard/a.jpg", com.alibaba.fastjson.JSON.parseArray(entry.getQueryParameter("images"))
                .getJSONObject(0).getString("localPath"));

        // IMAGE_PATH is a JSON array string of objects keyed "path". The asserts below expect
        // "path" to become the image's localPath and coverImage to become the video's coverPath.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("IMAGE_PATH", "[{\"path\": \"/sdcard/edited.jpg\"}]")
                .putExtra("videoURL", "/sdcard/v.mp4").putExtra("coverImage", "/sdcard/cover.jpg"));
        // Idling again lets any posted delivery of the result reach onDone before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, done.size());
        assertEquals(PMultiMediaSelector.RLT_DONE, done.get(0));
        assertEquals("/sdcard/edited.jpg", done.get(1));
        assertEquals("/sdcard/cover.jpg", done.get(2));
    }

    @Test
    public void theSystemMediaSwitchOpensTheSystemCamera() throws Exception {
        // Writes a settings file that turns fish_system_media_enabled on under
        // android_switch_high, the switch this test expects to route the camera request to the
        // system camera.
        File settings = File.createTempFile("orange", ".json");
        settings.deleteOnExit();
        Files.write(settings.toPath(), "{\"android_switch_high\":{\"fish_system_media_enabled\":\"true\"}}"
                .getBytes(StandardCharsets.UTF_8));
        // Set before Boot.agreeAndBoot so the boot runs with this file in place; it is cleared in
        // finally even when an assertion fails.
        System.setProperty(OrangeConfig.SETTINGS_PROPERTY, settings.getAbsolutePath());
        try {
            Boot.agreeAndBoot();
            FragmentActivity host = hostWithACamera();

            // No activity is passed, yet the started intent is read from host below, so the
            // request is launched from the activity just built.
            XModuleCenter.moduleForProtocol(PMultiMediaSelector.class).startToCamera(null, null);
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            // With the switch on, the request is a system ACTION_IMAGE_CAPTURE rather than the
            // workflow launcher used by startToEdit.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        } finally {
            System.clearProperty(OrangeConfig.SETTINGS_PROPERTY);
        }
    }

    @Test
    public void theSystemCameraHandsBackThePhotoItWroteToItsOutputAddress() {
        // LocalMediaStore takes its storage directory from this property; it is pointed at the app
        // cache and cleared in finally.
        System.setProperty(LocalMediaStore.DIR_PROPERTY, RuntimeEnvironment.getApplication().getCacheDir().getPath());
        try {
            // Registers LocalMediaStore under MediaStore.AUTHORITY so MediaStore URIs in this test
            // resolve to it.
            Robolectric.setupContentProvider(LocalMediaStore.class, MediaStore.AUTHORITY);
            FragmentActivity host = hostWithACamera();
            final List<Message> done = new ArrayList<>();
            SystemMediaHandler.getInstance().start(host, MultiMediaManager.SelectorType.Camera, null, new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Message.obtain(msg) stores a copy, so any later reuse of the original
                    // Message object cannot change what the asserts read.
                    done.add(Message.obtain(msg));
                    return true;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();

            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            // The camera answers with only an 8x8 thumbnail in "data"; the handler is still
            // expected to report the EXTRA_OUTPUT address it handed out, not the bitmap.
            shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, done.size());
            assertEquals(PMultiMediaSelector.RLT_DONE, done.get(0).what);
            // obj holds a list with one entry, compared against String.valueOf of the EXTRA_OUTPUT
            // Uri taken from the very intent that was started.
            List<?> uris = (List<?>) done.get(0).obj;
            assertEquals(1, uris.size());
            assertEquals(String.valueOf(started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), uris.get(0));
        } finally {
            System.clearProperty(LocalMediaStore.DIR_PROPERTY);
        }
    }

    /** A page of the app on a phone whose camera app takes ACTION_IMAGE_CAPTURE. */
    private static FragmentActivity hostWithACamera() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        // The component is added first, because the intent filter is attached to an existing
        // activity entry.
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // CATEGORY_DEFAULT is needed because Android only matches implicit startActivity intents
        // to filters that declare the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(camera, filter);
        return host;
    }
}
