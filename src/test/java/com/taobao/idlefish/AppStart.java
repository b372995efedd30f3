package com.taobao.idlefish;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Program start": boots Robolectric's sandbox (through JUnitCore, the only public way in),
 * asks the package manager for the manifest's LAUNCHER activity, starts it as a launcher would
 * and prints what the screen shows. Each argument is the text of a button to press next: the
 * Activity that the press starts is started in turn and its screen printed; "允许" answers a screen's request for
 * permissions as the system's dialog would.
 * Run it with `mvn -B -q test-compile exec:exec@app-start` (arguments: -Dapp.press="同意,...");
 * -Dapp.url=fleamarket://... opens the app from a link instead of the launcher icon.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("app.press", String.join(",", args));
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = System.getProperty("app.url", "");
        Intent launch = url.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : linkIntent(app, url);
        if (launch == null) throw new AssertionError(url.isEmpty() ? "no LAUNCHER activity in the manifest" : "no activity takes " + url);
        System.out.println("[app] sdk " + android.os.Build.VERSION.SDK_INT + ", application " + app.getClass().getName()
                + ", launching " + launch.getComponent().getClassName());
        Activity activity = show(launch);
        if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
            throw new AssertionError("the launcher screen shows nothing");
        }
        String press = System.getProperty("app.press", "");
        for (String text : press.isEmpty() ? new String[0] : press.split(",")) {
            View button = find(activity.getWindow().getDecorView(), text);
            if (button == null && "允许".equals(text) && allow(activity)) {
                dump(activity.getWindow().getDecorView(), "");
                continue;
            }
            if (button == null) throw new AssertionError("no button \"" + text + "\" on " + activity.getClass().getName());
            System.out.println("[app] press \"" + text + "\"");
            button.performClick();
            Intent next = next(activity);
            if (next == null) {
                System.out.println("[app] (no new screen)");
                dump(activity.getWindow().getDecorView(), "");
                continue;
            }
            activity = show(next);
        }
        System.out.println("[app] finished");
    }

    @SuppressWarnings("unchecked")
    private static Activity show(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        System.out.println("[app] screen " + cls.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
        dump(controller.get().getWindow().getDecorView(), "");
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        if (asked != null) System.out.println("[app] the system asks to allow " + String.join(", ", asked.requestedPermissions) + " (允许)");
        // a screen that passes on by itself (a link's entry, a forwarded link, the media entry) is followed
        Intent next = next(controller.get());
        return next != null ? show(next) : controller.get();
    }

    /**
     * The system's permission dialog (Robolectric has none), answered "允许": what the activity asked for is granted
     * where the manifest declares it, denied otherwise, and the activity hears the result.
     */
    private static boolean allow(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) return false;
        System.out.println("[app] press \"允许\"");
        String[] declared = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        int[] results = new int[asked.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean allowed = declared != null && Arrays.asList(declared).contains(asked.requestedPermissions[i]);
            if (allowed) shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions[i]);
            results[i] = allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        return true;
    }

    /** The screen that the activity starts within a few seconds (routes may wait on other threads), or null. */
    private static Intent next(Activity activity) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 4000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            Boot.idle(50);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
        }
        return next != null && next.getComponent() == null ? resolved(app, next) : next;
    }

    /** A link opened from outside the app (-Dapp.url=fleamarket://...), as the system hands it to the app. */
    private static Intent linkIntent(Application app, String url) {
        return resolved(app, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).setPackage(app.getPackageName()));
    }

    /** The activity that the system would start for an implicit intent, as the package manager finds it. */
    private static Intent resolved(Application app, Intent intent) {
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : intent.setClassName(app, info.activityInfo.name);
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[app] " + indent + v.getClass().getSimpleName() + ": "
                    + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
