/*
 * Intercepts messages on the app's main ActivityThread handler so a callback learns the Intent of
 * each activity launch and each new-intent delivery. The constructor, reached through install,
 * swaps the handler's mCallback for this object and keeps the prior callback. handleMessage
 * matches message codes from getMsgWhat, finds the Intent inside the message object by field type,
 * and reports it through HookCallback. It then passes the message to the prior callback when there
 * is one. Message codes are read by reflection from ActivityThread$H and cached in a static map.
 */
package com.taobao.idlefish.startup.blink;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMSHook implements Handler.Callback {

    /**
     * Receives the Intent found in an intercepted message, on the main thread, before the system
     * callback or handler processes that message.
     */
    public interface HookCallback {
        void onLaunchActivity(Intent intent);
        void onNewIntent(Intent intent);
    }

    /**
     * Names of static int fields in ActivityThread$H; getMsgWhat reads each field reflectively to
     * get its message code.
     */
    public static final String LAUNCH_ACTIVITY = "LAUNCH_ACTIVITY";
    public static final String NEW_INTENT = "NEW_INTENT";
    public static final String EXECUTE_TRANSACTION = "EXECUTE_TRANSACTION";
    /**
     * Name-to-code cache shared by all instances; a failed lookup is stored as -1, so the
     * reflection is not retried.
     */
    private static final Map<String, Integer> whatCodes = new HashMap<>();
    private final Application mApp;
    private final HookCallback callback;
    /**
     * Callback installed on the main handler before this one, or null if there was none;
     * handleMessage forwards every message to it.
     */
    private Handler.Callback systemCallback;

    private AMSHook(Application app, HookCallback cb) throws Exception {
        mApp = app;
        callback = cb;

        try {
            // fetch current activity thread
            final Class<?> clazz = Class.forName("android.app.ActivityThread");
            Handler mainThreadHandler;
            // First try the mH handler of the ActivityThread singleton; any failure here falls
            // back to the static sMainThreadHandler field.
            try {
                final Field currentActivityThreadField = clazz.getDeclaredField(
                        "sCurrentActivityThread");
                final Field mainThreadHandlerField = clazz.getDeclaredField("mH");

                currentActivityThreadField.setAccessible(true);
                mainThreadHandlerField.setAccessible(true);
                Object activityThreadObject = currentActivityThreadField.get(null);

                // main thread handler of the activity thread
                mainThreadHandler = (Handler) mainThreadHandlerField.get(activityThreadObject);
            } catch (Throwable e) {
                // fall back to the static main thread handler
                final Field mainThreadHandlerField = clazz.getDeclaredField("sMainThreadHandler");
                mainThreadHandlerField.setAccessible(true);
                mainThreadHandler = (Handler) mainThreadHandlerField.get(null);
            }

            // Handler offers each message to mCallback before its own handleMessage, so replacing
            // this field lets this object see every main-thread message first.
            Field field = Handler.class.getDeclaredField("mCallback");
            field.setAccessible(true);
            Object o = field.get(mainThreadHandler);
            // keep the original callback
            if (o instanceof Handler.Callback) {
                systemCallback = (Handler.Callback) o;
            }

            // hook the var
            field.set(mainThreadHandler, this);

            // Logging the code also fills the whatCodes cache for LAUNCH_ACTIVITY.
            log("hookMainThreadHandler success"
                    + " LAUNCH_ACTIVITY=" + getMsgWhat(LAUNCH_ACTIVITY));
        } catch (Throwable e) {
            log("hookMainThreadHandler exception:"
                    + "\n" + Log.getStackTraceString(e));
            // Rethrown so that install returns false.
            throw new Exception(e);
        }
    }

    /**
     * Returns true once the main handler's callback is replaced and false if any reflective step
     * failed. A second call saves the first hook as its prior callback, so the two hooks chain.
     */
    public static boolean install(Application app, HookCallback cb) {
        try {
            new AMSHook(app, cb);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static void log(String log) {
        Log.e("AMSHook", log);
    }

    /**
     * Reads the named static field of ActivityThread$H, converts it through its string form to an
     * int, and caches it. For example, getMsgWhat(NEW_INTENT) reads the NEW_INTENT field. A
     * missing field or a value of zero or less yields -1, which is cached too.
     */
    public int getMsgWhat(String what) {
        Integer number = whatCodes.get(what);
        if (number != null) {
            return number;
        }
        int code = -1;
        try {
            Class<?> msgClazz = Class.forName("android.app.ActivityThread$H");
            Field field = msgClazz.getDeclaredField(what);
            field.setAccessible(true);
            code = Integer.valueOf(String.valueOf(field.get(null)));
            if (code <= 0) {
                throw new Exception();
            }
        } catch (Throwable e) {
            log("getMsgWhat:" + what + " exception:" + e.getMessage());
            code = -1;
        }
        whatCodes.put(what, code);
        return code;
    }

    @Override
    public boolean handleMessage(Message msg) {
        final Object object = msg.obj;

        try {
            Intent intent = null;
            // Direct launch and new-intent messages carry the Intent in a field of the message
            // object, either typed Intent or a List whose first element is one.
            if (msg.what == getMsgWhat(LAUNCH_ACTIVITY) || msg.what == getMsgWhat(NEW_INTENT)) {
                if (object != null) {
                    // fetch field by type instead of by name
                    Field[] fields = object.getClass().getDeclaredFields();
                    // The first field that yields an Intent wins; fields that throw on access are
                    // skipped.
                    for (Field field : fields) {
                        try {
                            if (field.getType().getName().equals(Intent.class.getName())) {
                                field.setAccessible(true);
                                intent = (Intent) field.get(object);
                                break;
                            } else if (field.getType().getName().equals(List.class.getName())) {
                                field.setAccessible(true);
                                List intentList = (List) field.get(object);
                                if (intentList != null && intentList.size() > 0) {
                                    Object _intent = intentList.get(0);
                                    if (_intent instanceof Intent) {
                                        intent = (Intent) _intent;
                                        break;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // ignore and try the next field
                        }
                    }
                }
                // This throw only reaches the outer catch, which logs it; the message is still
                // forwarded below.
                if (intent == null) {
                    throw new RuntimeException("can not find intent!");
                }
                if (msg.what == getMsgWhat(LAUNCH_ACTIVITY)) {
                    hookLaunchActivity(intent);
                } else if (msg.what == getMsgWhat(NEW_INTENT)) {
                    hookNewIntent(intent);
                }
            } else if (msg.what == getMsgWhat(EXECUTE_TRANSACTION)) {
                if (object != null) {
                    Field[] fields = object.getClass().getDeclaredFields();
                    for (Field field : fields) {
                        try {
                            if (field.getType().getName().equals(List.class.getName())) {
                                field.setAccessible(true);
                                List list = (List) field.get(object);
                                if (list != null && list.size() > 0) {
                                    for (Object activityThreadTransaction : list) {
                                        if ("LaunchActivityItem".equals(activityThreadTransaction.getClass().getSimpleName())) {
                                            Field[] fieldTemps = activityThreadTransaction.getClass().getDeclaredFields();
                                            for (Field intentField : fieldTemps) {
                                                if (intentField.getType().getName().equals(Intent.class.getName())) {
                                                    intentField.setAccessible(true);
                                                    intent = (Intent) intentField.get(activityThreadTransaction);
                                                    hookLaunchActivity(intent);
                                                    break;
                                                }
                                            }
                                        }
                                        if ("NewIntentItem".equals(activityThreadTransaction.getClass().getSimpleName())) {
                                            Field[] fieldTemps = activityThreadTransaction.getClass().getDeclaredFields();
                                            for (Field intentField : fieldTemps) {
                                                if (intentField.getType().getName().equals(List.class.getName())) {
                                                    intentField.setAccessible(true);
                                                    List intentList = (List) intentField.get(activityThreadTransaction);
                                                    if (intentList != null) {
                                                        if (!intentList.isEmpty() && (intentList.get(0) instanceof Intent)) {
                                                            intent = (Intent) intentList.get(0);
                                                            hookNewIntent(intent);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Stop scanning this list after the first item that
                                        // produced an Intent.
                                        if (intent != null) break;
                                    }
                                }
                            }
                        } catch (Throwable t) {
                            // ignore and try the next field
                        }
                    }
                }
            }

        } catch (Throwable e) {
            log("handleMessage exception msg=" + msg
                    + "\n" + Log.getStackTraceString(e));
        }

        // hand the message on to the original callback
        if (systemCallback != null) {
            return systemCallback.handleMessage(msg);
        }
        return false;
    }

    /**
     * Both hook methods log and then call the callback; any exception from the callback is caught
     * by handleMessage's outer catch.
     */
    void hookNewIntent(Intent intent) {
        log("hook new intent, intent:" + intent);
        callback.onNewIntent(intent);
    }

    void hookLaunchActivity(Intent intent) {
        log("hook launch activity, intent:" + intent);
        callback.onLaunchActivity(intent);
    }

}
