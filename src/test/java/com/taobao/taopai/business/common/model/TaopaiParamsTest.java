/*
 * Tests how TaopaiParams reads an entry URI's query: business fields, the return page, the derived
 * scene, the aspect-ratio bitmask, feature bits, the camera size and the tracking data. The second
 * test covers the fallback when the return page is unknown, a scene given outright, and the
 * default feature bits.
 */
package com.taobao.taopai.business.common.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.taobao.taopai.business.BuildConfig;
import com.taobao.taopai.business.common.ReturnType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaopaiParamsTest {

    @Test
    public void fromReadsAFullEntryUri() {
        Uri uri = Uri.parse("http://h5.m.taobao.com/taopai/capture.html"
                + "?biz_scene=qnItem&biztype=qn_seller&return_page=edit"
                + "&shot_ratio=011&preset_record_aspect=0"
                + "&face_reshaper_off=1&camera_video_size=960x540"
                + "&trackdatas=" + Uri.encode("{\"from\":\"home\"}"));
        TaopaiParams params = TaopaiParams.from(uri);

        assertEquals("qnItem", params.bizScene);
        assertEquals("qn_seller", params.bizType);
        // The URI has no biz code, so the build's default is used.
        assertEquals(BuildConfig.DEFAULT_BIZ_CODE, params.bizCode);
        assertEquals(ReturnType.EDIT, params.returnPage);
        // no scene: biz_scene and return_page joined
        assertEquals("qnItemedit", params.scene);
        assertEquals(TaopaiParams.getScene(uri), params.scene);
        // "011" read in base 2 enables the input bits 0 and 1, i.e. the ratio bits 1 and 2; the
        // preset 0 is not among them, so the lowest allowed ratio is the default
        assertEquals(6, params.aspectRatioBitmask);
        assertEquals(2, params.defaultAspectRatio);
        assertFalse(params.hasFeatureBit(TaopaiParams.FEATURE_FACE_RESHAPER));
        // "960x540" is split on the x into width and height.
        assertArrayEquals(new int[]{960, 540}, params.cameraVideoSize);
        // trackdatas is URI-encoded JSON; its keys become entries of trackParams.
        assertEquals("home", params.trackParams.get("from"));
    }

    @Test
    public void unknownReturnPageFallsBackToTheUploadManager() {
        TaopaiParams params = TaopaiParams.from(Uri.parse("http://h5.m.taobao.com/taopai/capture.html?return_page=nowhere&scene=defaultpublish"));
        // An unrecognised return_page value falls back to the upload manager, not to an error.
        assertEquals(ReturnType.UPLOAD_MANAGER, params.returnPage);
        // An explicit scene parameter is taken as it is, without joining biz_scene and
        // return_page.
        assertEquals("defaultpublish", params.scene);
        // The face reshaper bit is set when face_reshaper_off is absent.
        assertTrue(params.hasFeatureBit(TaopaiParams.FEATURE_FACE_RESHAPER));
    }
}
