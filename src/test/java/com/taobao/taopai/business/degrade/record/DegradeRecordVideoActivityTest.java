package com.taobao.taopai.business.degrade.record;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.util.PageUrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DegradeRecordVideoActivityTest {

    @Test
    public void photoModeTakesAPictureAndOpensTheImageEditor() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PageUrlConstants.degradeRecordUrl + "?media_type=photo"));
        ActivityController<DegradeRecordVideoActivity> controller =
                Robolectric.buildActivity(DegradeRecordVideoActivity.class, intent).setup();
        DegradeRecordVideoActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btn_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // permission requests may come first; the image editor must be among the pages started
        Intent editor = null;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            String target = next.getData() != null ? next.getData().getPath()
                    : next.getComponent() != null ? next.getComponent().getClassName() : "";
            if (target.contains("degradeimageedit") || target.endsWith("DegradeImageEditActivity")) {
                editor = next;
            }
        }
        assertNotNull(editor);
        String path = editor.getExtras().getString("IMAGE_PATH");
        assertTrue(new File(path).isFile());
    }
}
