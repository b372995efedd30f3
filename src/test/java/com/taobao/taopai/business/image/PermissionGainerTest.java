/*
 * Tests PermissionGainer's builder. When the permission is missing, it starts PermissionActivity
 * with the permissions and reports the outcome only once that activity gets the request result.
 * When the permission is held, onGranted runs at once and nothing starts. A rationale dialog shown
 * by PermissionActivity stays up when back is pressed.
 */
package com.taobao.taopai.business.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.taobao.taopai.business.image.util.permission.PermissionActivity;
import com.taobao.taopai.business.image.util.permission.PermissionGainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionGainerTest {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void missingPermissionIsAskedForThroughPermissionActivity() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> outcome = new ArrayList<>();
        PermissionGainer.with(host, STORAGE).rationale("需要相册权限")
                .onGranted(() -> outcome.add("granted"))
                .onDenied(() -> outcome.add("denied"))
                .execute();

        // Robolectric records the started activity instead of running it, and this test builds it
        // by hand from the recorded intent.
        Intent asked = shadowOf(host).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(STORAGE[0], asked.getStringArrayExtra("permissions")[0]);
        // Neither callback has run, because no permission result has arrived yet.
        assertTrue(outcome.isEmpty());

        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, asked).setup();
        // Calling onRequestPermissionsResult directly stands in for the user denying the system
        // prompt, using request code 0.
        controller.get().onRequestPermissionsResult(0, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied", outcome.get(0));
        // After passing on the outcome, PermissionActivity finishes itself.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void heldPermissionRunsAtOnce() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(STORAGE);
        final List<String> outcome = new ArrayList<>();
        PermissionGainer.with(host, STORAGE)
                .onGranted(() -> outcome.add("granted"))
                .execute();

        assertEquals("granted", outcome.get(0));
        // Nothing was started, because the permission was already held.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogIsNotDismissedByBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With a rationale due for this permission, PermissionActivity shows its dialog under the
        // fragment tag "dialog".
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        PermissionGainer.with(host, STORAGE).rationale("需要相册权限").execute();

        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.onBackPressed();
        // Running the main looper lets any pending dismissal happen before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }
}
