/*
 * A request is built with with(), given an optional rationale and callbacks, and then run by
 * execute(). If every permission is already held, onGranted runs at once on the calling thread.
 * Otherwise the request is stored in the static sPending, and PermissionActivity is started with
 * the permissions and the rationale as extras. Only one request can be pending: a second execute
 * before a result arrives replaces the first, whose callbacks then never run. The two static
 * result methods take and clear sPending, then run its granted or denied callback.
 */
package com.taobao.taopai.business.image.util.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请: runs onGranted at once when every permission is held, otherwise asks through
 * {@link PermissionActivity}, whose results come back to the pending request here.
 */
public class PermissionGainer {

    /**
     * The single request waiting for a result, shared by the whole process.
     */
    private static PermissionGainer sPending;

    private final Context context;
    private final String[] permissions;
    private String rationale;
    private Runnable granted;
    private Runnable denied;

    private PermissionGainer(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public static PermissionGainer with(Context context, String[] permissions) {
        return new PermissionGainer(context, permissions);
    }

    public PermissionGainer rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionGainer onGranted(Runnable granted) {
        this.granted = granted;
        return this;
    }

    public PermissionGainer onDenied(Runnable denied) {
        this.denied = denied;
        return this;
    }

    public void execute() {
        if (hasPermissions()) {
            dispatch(true);
            return;
        }
        // Set before the activity starts so that the result methods can find this request.
        sPending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permissions", permissions);
        intent.putExtra("explain", rationale);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean hasPermissions() {
        for (String permission : permissions) {
            // The overlay permission is checked with Settings.canDrawOverlays on M and later.
            // Below M it counts as held.
            if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    return false;
                }
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void dispatch(boolean ok) {
        // A callback that was never set is skipped, so nothing runs for that outcome.
        Runnable r = ok ? granted : denied;
        if (r != null) {
            r.run();
        }
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGainer pending = sPending;
        // Cleared before dispatching, so a repeated result finds nothing and can't run the
        // callbacks twice.
        sPending = null;
        if (pending == null) {
            return;
        }
        // Null or empty results count as denied, and otherwise every entry must be
        // PERMISSION_GRANTED. For example, a result with one granted and one denied entry runs
        // onDenied.
        boolean ok = grantResults != null && grantResults.length > 0;
        if (ok) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ok = false;
                    break;
                }
            }
        }
        pending.dispatch(ok);
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionGainer pending = sPending;
        sPending = null;
        if (pending != null) {
            // resultCode and data are not used. The permissions are checked again, including the
            // overlay check, to decide the outcome.
            pending.dispatch(pending.hasPermissions());
        }
    }
}
