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

import static org.robolectric.Shadows.shadowOf;

/**
 * "Program start": boots Robolectric's sandbox (through JUnitCore, the only public way in),
 * asks the package manager for the manifest's LAUNCHER activity, starts it as a launcher would
 * and prints what the screen shows. Each argument is the text of a button to press next: the
 * Activity that the press starts is started in turn and its screen printed; "#name" names a view
 * by its id instead, which is touched (pressed and let go) as a finger does ("#name=words" types the words
 * into that field, "name^N" holds it down N seconds); a button of a dialog
 * on top is found too, and printed with the screen (a toast after the press). A screen that finishes hands
 * its result to the one that started it (what that one throws taking it is printed).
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

    /** The screens shown, the latest last, each with the intent it was started with. */
    private final java.util.ArrayDeque<Activity> stack = new java.util.ArrayDeque<>();
    private final java.util.Map<Activity, Intent> startedWith = new java.util.HashMap<>();
    /** The toasts shown so far. */
    private int toasts;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // frames come with the clock, as a phone's display gives them, not all at once: a playing
        // preview's playhead animation would else run its loops without end
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Robolectric.setupContentProvider(com.outside.shadow.LocalMediaStore.class, android.provider.MediaStore.AUTHORITY);
        String url = System.getProperty("app.url", "");
        Intent launch = url.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : linkIntent(app, url);
        if (launch == null) throw new AssertionError(url.isEmpty() ? "no LAUNCHER activity in the manifest" : "no activity takes " + url);
        System.out.println("[app] sdk " + android.os.Build.VERSION.SDK_INT + ", application " + app.getClass().getName()
                + ", launching " + launch.getComponent().getClassName());
        Activity activity = show(launch);
        activity = settle(activity, next(activity, 4000));
        if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) {
            throw new AssertionError("the launcher screen shows nothing");
        }
        String press = System.getProperty("app.press", "");
        for (String text : press.isEmpty() ? new String[0] : press.split(",")) {
            long wait = 4000;
            if (text.startsWith("+")) {
                // "+N": up to N seconds for the screen to finish or open another, as one waits for a page at work
                wait = Long.parseLong(text.substring(1)) * 1000;
                System.out.println("[app] wait up to " + text.substring(1) + " s");
            } else if (text.startsWith("#") && text.contains("=")) {
                // "#name=words": the words typed into that field
                View field = find(activity, text.substring(0, text.indexOf('=')));
                if (!(field instanceof TextView)) throw new AssertionError("no field \"" + text + "\" on " + activity.getClass().getName());
                System.out.println("[app] type \"" + text + "\"");
                ((TextView) field).setText(text.substring(text.indexOf('=') + 1));
            } else if (text.startsWith("#") && text.contains("~")) {
                // "#name~a:b": a finger drawn across that view from a to b (parts of its width), at half its height
                View view = find(activity, text.substring(0, text.indexOf('~')));
                if (view == null) throw new AssertionError("no view \"" + text + "\" on " + activity.getClass().getName());
                System.out.println("[app] drag \"" + text + "\"");
                String[] range = text.substring(text.indexOf('~') + 1).split(":");
                float from = Float.parseFloat(range[0]) * view.getWidth(), to = Float.parseFloat(range[1]) * view.getWidth(), y = view.getHeight() / 2f;
                long now = android.os.SystemClock.uptimeMillis();
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, to, y, 0));
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, to, y, 0));
            } else {
                // "name^N": the button held down N seconds before it is let go
                int hold = text.contains("^") ? Integer.parseInt(text.substring(text.indexOf('^') + 1)) : 0;
                View button = find(activity, hold > 0 ? text.substring(0, text.indexOf('^')) : text);
                if (button == null) throw new AssertionError("no button \"" + text + "\" on " + activity.getClass().getName());
                System.out.println("[app] press \"" + text + "\"");
                if (text.startsWith("#") || !button.isClickable() || !button.isEnabled() || hold > 0) {
                    // a touch the view does not take goes on to the view holding it, as on the screen; a disabled one takes it and does nothing
                    long now = android.os.SystemClock.uptimeMillis();
                    float x = 1, y = 1;
                    while (!button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
                            && button.getParent() instanceof View) {
                        x += button.getLeft() - ((View) button.getParent()).getScrollX();
                        y += button.getTop() - ((View) button.getParent()).getScrollY();
                        button = (View) button.getParent();
                    }
                    if (hold > 0) Boot.idle(hold * 1000L);
                    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + hold * 1000L, android.view.MotionEvent.ACTION_UP, x, y, 0));
                } else {
                    button.performClick();
                }
            }
            Activity pressed = activity;
            activity = settle(activity, next(activity, wait));
            surfaces(activity.getWindow().getDecorView());
            if (activity == pressed) {
                System.out.println("[app] (no new screen)");
                dump(activity);
            }
            int shown = org.robolectric.shadows.ShadowToast.shownToastCount();
            if (shown > toasts) System.out.println("[app] toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            toasts = shown;
        }
        for (mtopsdk.mtop.domain.MtopRequest request : mtopsdk.mtop.intf.LocalGateway.getAnswered()) {
            System.out.println("[app] gateway answered " + request.getApiName() + " " + request.getVersion());
        }
        System.out.println("[app] finished");
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent started) throws ClassNotFoundException {
        // an implicit intent goes to the activity the package manager finds; the caller keeps the one it started
        Intent intent = started.getComponent() == null ? resolved(RuntimeEnvironment.getApplication(), new Intent(started)) : started;
        if (intent == null) throw new AssertionError("no activity takes " + started);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller.get());
        startedWith.put(controller.get(), started);
        System.out.println("[app] screen " + cls.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
        dump(controller.get());
        return controller.get();
    }

    /**
     * Follows the screens that pass on by themselves (a link's entry, a forwarded link, the media
     * entry) and the finished ones, whose results go back to their callers.
     */
    private Activity settle(Activity activity, Intent next) throws ClassNotFoundException {
        while (next != null || (activity.isFinishing() && stack.size() > 1)) {
            activity = next != null ? show(next) : back();
            surfaces(activity.getWindow().getDecorView());
            next = next(activity, 4000);
        }
        return activity;
    }

    /** The window makes the surface of each SurfaceView (TextureView) shown, once, and tells its holder's callbacks (its listener). */
    private final java.util.Set<View> surfaces = new java.util.HashSet<>();

    private void surfaces(View v) {
        if (v instanceof android.view.SurfaceView && v.isShown() && surfaces.add(v)) {
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
            for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
            }
        }
        if (v instanceof android.view.TextureView && v.isShown() && surfaces.add(v)
                && ((android.view.TextureView) v).getSurfaceTextureListener() != null) {
            ((android.view.TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(
                    new android.graphics.SurfaceTexture(0), v.getWidth(), v.getHeight());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The finished screen on top hands its result to the one below, which is shown again. */
    private Activity back() {
        Activity done = stack.pop();
        Activity caller = stack.peek();
        int code = shadowOf(done).getResultCode();
        Intent data = shadowOf(done).getResultIntent();
        System.out.println("[app] " + done.getClass().getName() + " finished: result " + code
                + (data != null && data.getExtras() != null ? " " + data.getExtras() : ""));
        try {
            shadowOf(caller).receiveResult(startedWith.get(done), code, data);
        } catch (RuntimeException e) {
            // Robolectric finds no request that started the screen; else the caller's own handling threw
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            StackTraceElement at = java.util.Arrays.stream(cause.getStackTrace()).filter(f -> new java.io.File("src/main/java/"
                    + f.getClassName().replaceAll("\\$.*", "").replace('.', '/') + ".java").isFile()).findFirst().orElse(null);
            System.out.println("[app] (" + caller.getClass().getName() + (String.valueOf(e.getMessage()).startsWith("No intent matches")
                    ? " did not ask for a result)" : " threw taking the result: " + e + (cause != e ? ", caused by " + cause : "")
                    + (at != null ? " at " + at : "") + ")"));
        }
        Boot.idle(100);
        System.out.println("[app] back on " + caller.getClass().getName());
        dump(caller);
        return caller;
    }

    /** A view by its text, or by its id ("#name"), on the screen or a dialog on top of it. */
    private static View find(Activity activity, String text) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        android.app.Dialog dialog = dialog(activity);
        if (dialog != null) roots.add(dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View found = text.startsWith("#") ? byId(activity, root, text.substring(1)) : find(root, text);
            if (found != null) return found;
        }
        return null;
    }

    /** The dialog shown on top of the screen (one the screen opened), or null. */
    private static android.app.Dialog dialog(Activity activity) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.content.Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && owner != activity) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        return owner == activity && dialog.isShowing() ? dialog : null;
    }

    /** "name", or "name@i": the first (the i-th, from 0) view shown with that id. */
    private static View byId(Activity activity, View root, String name) {
        int at = name.indexOf('@');
        int id = activity.getResources().getIdentifier(at < 0 ? name : name.substring(0, at), "id", activity.getPackageName());
        java.util.List<View> shown = new java.util.ArrayList<>();
        collect(root, id, shown);
        int index = at < 0 ? 0 : Integer.parseInt(name.substring(at + 1));
        return id != 0 && index < shown.size() ? shown.get(index) : null;
    }

    private static void collect(View v, int id, java.util.List<View> shown) {
        if (v.getId() == id && v.isShown()) shown.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, shown);
        }
    }

    /**
     * The screen that the activity starts within the given time (routes may wait on other threads),
     * or null, also when it finishes first.
     */
    private static Intent next(Activity activity, long millis) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        do {
            Boot.idle(50);
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the system's permission dialog: the user allows
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                System.out.println("[app] allow " + java.util.Arrays.toString(asked.requestedPermissions));
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                next = null;
            }
        } while (next == null && !activity.isFinishing() && System.currentTimeMillis() < end);
        return next == null || next.getComponent() != null || resolved(app, new Intent(next)) != null ? next : null;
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

    /** The first view holding that text that is shown on the screen (not one on a page scrolled off it). */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()
                && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the screen shows, then a dialog on top of it. */
    private static void dump(Activity activity) {
        dump(activity.getWindow().getDecorView(), "");
        android.app.Dialog dialog = dialog(activity);
        if (dialog != null) {
            System.out.println("[app] dialog " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "");
        }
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
