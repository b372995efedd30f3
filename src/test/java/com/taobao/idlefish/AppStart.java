package com.taobao.idlefish;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * "Program start": boots Robolectric's sandbox (through JUnitCore, the only public way in),
 * asks the package manager for the manifest's LAUNCHER activity, starts it as a launcher would
 * and prints what the screen shows. Each argument is the text of a button to press next: the
 * Activity that the press starts is started in turn and its screen printed.
 * Run it with `mvn -B -q test-compile exec:exec@app-start` (arguments: -Dapp.press="同意,...").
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
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("no LAUNCHER activity in the manifest");
        System.out.println("[app] sdk " + android.os.Build.VERSION.SDK_INT + ", application " + app.getClass().getName()
                + ", launching " + launch.getComponent().getClassName());
        Activity activity = show(launch);
        if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
            throw new AssertionError("the launcher screen shows nothing");
        }
        String press = System.getProperty("app.press", "");
        for (String text : press.isEmpty() ? new String[0] : press.split(",")) {
            View button = find(activity.getWindow().getDecorView(), text);
            if (button == null) throw new AssertionError("no button \"" + text + "\" on " + activity.getClass().getName());
            System.out.println("[app] press \"" + text + "\"");
            button.performClick();
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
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
        System.out.println("[app] screen " + cls.getName());
        dump(controller.get().getWindow().getDecorView(), "");
        return controller.get();
    }

    private static View find(View v, String text) {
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
