/*
 * Runs permission requests one at a time through a FIFO queue. Only a request that finds the queue
 * empty launches PermissionActivity; the activity asks for the request at the head, and each
 * answer removes that head and relaunches the activity for the next one. Per request, workThread
 * chooses whether the listener hears back through PExecutor or on the main thread. The queue and
 * the saved application context are shared and guarded by the queue's lock.
 */
package com.taobao.idlefish.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.taobao.idlefish.protocol.permission.MultiPermissionListener;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the permission requests one at a time: a request with permissions still missing opens
 * PermissionActivity, which asks the user and reports back.
 */
public class PermissionInstance {
    static final int REQUEST_CODE = 0x7e;

    private static class Request {
        final List<String> permissions;
        final MultiPermissionListener listener;
        final boolean workThread;

        Request(List<String> permissions, MultiPermissionListener listener, boolean workThread) {
            this.permissions = permissions;
            this.listener = listener;
            this.workThread = workThread;
        }
    }

    private final LinkedList<Request> pending = new LinkedList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context of the latest queued request, used to relaunch the activity for later
     * requests without holding an activity.
     */
    private Context appContext;

    public boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void deliver(final Request request, final List<String> granted, final List<String> denied) {
        Runnable report = new Runnable() {
            @Override
            public void run() {
                request.listener.onPermissionsChecked(granted, denied);
            }
        };
        // On the main-thread path the report is posted, so it runs after the current call returns,
        // even when that call is already on the main thread.
        if (request.workThread) {
            XModuleCenter.moduleForProtocol(PExecutor.class).run(report);
        } else {
            mainHandler.post(report);
        }
    }

    /** Reports which permissions are held, asking for none. */
    public void checkPermissions(Activity activity, List<String> permissions, MultiPermissionListener listener, boolean workThread) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (checkPermission(activity, permission) ? granted : denied).add(permission);
        }
        deliver(new Request(permissions, listener, workThread), granted, denied);
    }

    /** Reports at once if all are held; otherwise asks the user for them. */
    public void checkAndRequestPermissions(Context context, List<String> permissions, MultiPermissionListener listener, boolean workThread) {
        Request request = new Request(permissions, listener, workThread);
        boolean allGranted = true;
        for (String permission : permissions) {
            // &= checks every permission rather than stopping at the first missing one; an empty
            // list counts as all granted and is reported at once.
            allGranted &= checkPermission(context, permission);
        }
        if (allGranted) {
            deliver(request, permissions, new ArrayList<String>());
            return;
        }
        boolean first;
        synchronized (pending) {
            // Only the request that finds the queue empty starts the activity; later ones wait
            // until onActivityRequestedPermissions finishes the ones ahead of them.
            first = pending.isEmpty();
            pending.add(request);
            appContext = context.getApplicationContext();
        }
        if (!first) {
            return;
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void onActivityReady(Activity activity) {
        Request request;
        synchronized (pending) {
            // peek leaves the request queued and only the answer removes it, so a recreated
            // activity asks for the same request again.
            request = pending.peek();
        }
        // With an empty queue, for example after clearAll, the activity closes at once.
        if (request == null) {
            activity.finish();
            return;
        }
        activity.requestPermissions(request.permissions.toArray(new String[0]), REQUEST_CODE);
    }

    public void onActivityRequestedPermissions(List<String> granted, List<String> denied) {
        Request request;
        Context next = null;
        synchronized (pending) {
            // The removal and the check for a next request happen under one lock. A request queued
            // meanwhile is therefore either launched here or, having found the queue empty,
            // launches itself.
            request = pending.poll();
            if (!pending.isEmpty()) {
                next = appContext;
            }
        }
        if (request != null) {
            deliver(request, granted, denied);
        }
        if (next != null) {
            Intent intent = new Intent(next, PermissionActivity.class);
            // NEW_TASK is needed because the application context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            next.startActivity(intent);
        }
    }

    public void clearAll() {
        synchronized (pending) {
            pending.clear();
        }
    }
}
