/*
 * Checks and requests the Android runtime permissions that recording and picture flows need, and
 * turns a permission result into denial toasts. The request helpers collect the permissions not
 * yet granted. When any remain, they launch the system dialog with
 * REQUEST_CODE_ASK_TAOPAI_PERMISSIONS. The Activity's result callback is then expected to pass its
 * arguments to handlePermissionResult, which acts only on that request code. The check helpers
 * consult permissionMinSdk, so a permission that the running platform predates counts as held.
 */
package com.taobao.taopai.business.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.taobao.taopai.business.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionUtil {

    /**
     * Request code that every request* helper passes to requestPermissions; handlePermissionResult
     * shows toasts only for results carrying it.
     */
    public static final int REQUEST_CODE_ASK_TAOPAI_PERMISSIONS = 125;

    public static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA
    };
    public static final String[] PERMISSION_STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] PERMISSION_MIC = new String[]{
        Manifest.permission.RECORD_AUDIO
    };

    /**
     * Also drives getVideoPermissionStates: each entry becomes one key of its result map.
     */
    public static final String[] PERMISSION_VIDEO = new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    };
    public static final String[] PERMISSION_PIC = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Maps a permission name to the first SDK level that has it; a permission missing from the map
     * is treated as present on every level.
     */
    private static final SimpleArrayMap<String, Integer> permissionMinSdk =
            new SimpleArrayMap<>(8);

    /**
     * Map of dangerous permissions introduced in later framework versions.
     * Used to conditionally bypass permission-hold checks on older devices.
     */
    static {
        permissionMinSdk.put(Manifest.permission.ADD_VOICEMAIL, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        permissionMinSdk.put(Manifest.permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);
        permissionMinSdk.put(Manifest.permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdk.put(Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdk.put(Manifest.permission.USE_SIP, Build.VERSION_CODES.GINGERBREAD);
        permissionMinSdk.put(Manifest.permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        permissionMinSdk.put(Manifest.permission.SYSTEM_ALERT_WINDOW, Build.VERSION_CODES.M);
        permissionMinSdk.put(Manifest.permission.WRITE_SETTINGS, Build.VERSION_CODES.M);
    }

    /**
     * Any RuntimeException from the check is reported as not granted rather than thrown.
     */
    private static boolean hasPermission(Context context, String permission) {
        try {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Returns true only when all four media permissions are already granted. Otherwise it requests
     * all four, not just the missing ones, with the caller's requestCode and returns false; the
     * real answer arrives later through the Activity's result callback.
     */
    public static boolean requestAllPermissions(Activity activity, int requestCode) {

        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
        };

        boolean hasAllCriticalPermissions = true;
        // The scan stops at the first missing permission, since one is enough to trigger the
        // request.
        for (String p : permissions) {
            if (PermissionChecker.checkSelfPermission(activity, p) != PermissionChecker.PERMISSION_GRANTED) {
                hasAllCriticalPermissions = false;
                break;
            }
        }

        if (!hasAllCriticalPermissions) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
        return hasAllCriticalPermissions;
    }

    /**
     * Returns true for empty results and for any request code other than
     * REQUEST_CODE_ASK_TAOPAI_PERMISSIONS, so true alone does not prove a grant. For that code it
     * returns false if any entry was denied.
     */
    public static boolean handlePermissionResult(Activity context, int requestCode,
                                                 @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean result = true;
        if (grantResults != null && grantResults.length != 0) {
            switch (requestCode) {
                case REQUEST_CODE_ASK_TAOPAI_PERMISSIONS:
                    // grantResults[i] is paired with permissions[i]. Each denied entry sets
                    // permissionDenied and shows its own toast, so two denials give two toasts.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            permissionDenied = true;
                            result = false;
                            // The camera text is the default, so a denied permission outside the
                            // four named ones also gets the camera message.
                            int tip = R.string.taopai_recorder_camera_permission_deny;
                            if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                                tip = R.string.taopai_recorder_audio_permission_deny;
                            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                                tip = R.string.taopai_recorder_write_sdcard_permission_deny;
                            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                                tip = R.string.taopai_recorder_read_sdcard_permission_deny;
                            } else if (Manifest.permission.CAMERA.equals(permissions[i])) {
                                tip = R.string.taopai_recorder_camera_permission_deny;
                            }
                            ToastUtil.toastShow(context, context.getResources().getString(tip));
                        }
                    }
                    return result;
            }
        }
        return true;
    }

    /**
     * Set to true by handlePermissionResult on any denial; nothing in this class sets it back, and
     * because it is package-private, other classes in the package can read or reset it.
     */
    static boolean permissionDenied = false;

    /**
     * Below M it adds nothing and returns true, since permissions there are granted at install
     * time. On M and above it appends the permission when it is not granted and returns whether a
     * rationale should be shown; the request helpers ignore this return value.
     */
    private static boolean addIfNotGranted(Activity activity, List<String> permissions, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
                return activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        return true;
    }

    /**
     * Returns true for an empty list. A permission that the platform predates, per
     * isPermissionApplicable, is skipped rather than checked, so it never makes the result false.
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (isPermissionApplicable(permission)) {
                if (!hasPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An empty array yields true.
     */
    public static boolean allPermissionsGranted(@NonNull int[] grantResults) {
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * For example, WRITE_SETTINGS maps to M (23): on SDK 22 this returns false and
     * checkPermissions skips it, while on SDK 23 it returns true and the permission is checked.
     * CAMERA has no entry, so it is always applicable.
     */
    private static boolean isPermissionApplicable(String permission) {

        Integer minSdk = permissionMinSdk.get(permission);

        return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
    }


    /**
     * Checks each PERMISSION_VIDEO entry on its own, so a denied camera does not hide the state of
     * the others.
     */
    public static Map<String, Boolean> getVideoPermissionStates(Context context) {
        Map<String, Boolean> results = new ArrayMap<>();
        for (int i = 0; i < PERMISSION_VIDEO.length; i++) {
            boolean result = checkPermissions(context, PERMISSION_VIDEO[i]);
            results.put(PERMISSION_VIDEO[i], result);
        }
        return results;
    }

    /**
     * Same per-permission check over the three PERMISSION_PIC entries.
     */
    public static Map<String, Boolean> getPicPermissionStates(Context context) {
        Map<String, Boolean> results = new ArrayMap<>();
        for (int i = 0; i < PERMISSION_PIC.length; i++) {
            boolean result = checkPermissions(context, PERMISSION_PIC[i]);
            results.put(PERMISSION_PIC[i], result);
        }
        return results;
    }

    /**
     * Returns true when there is nothing to ask, because the platform is below M or all four are
     * already granted. Otherwise it asks only for the missing ones and returns false, and the
     * outcome arrives with REQUEST_CODE_ASK_TAOPAI_PERMISSIONS.
     */
    public static boolean requestMediaPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            addIfNotGranted(activity, permissions, Manifest.permission.RECORD_AUDIO);
            addIfNotGranted(activity, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.CAMERA);

            if (permissions.size() > 0) {
                String[] permissionsToRequest = permissions.toArray(new String[0]);
                activity.requestPermissions(permissionsToRequest, REQUEST_CODE_ASK_TAOPAI_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for read access; write access is not checked here.
     */
    public static boolean requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            addIfNotGranted(activity, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permissions.size() > 0) {
                String[] permissionsToRequest = permissions.toArray(new String[0]);
                activity.requestPermissions(permissionsToRequest, REQUEST_CODE_ASK_TAOPAI_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Covers read, write and camera, with the same true/false contract as requestMediaPermissions.
     */
    public static boolean requestStorageCameraPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            addIfNotGranted(activity, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.CAMERA);

            if (permissions.size() > 0) {
                String[] permissionsToRequest = permissions.toArray(new String[0]);
                activity.requestPermissions(permissionsToRequest, REQUEST_CODE_ASK_TAOPAI_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the same four permissions in the same order as requestMediaPermissions, with the
     * same return contract.
     */
    public static boolean requestFullMediaPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            addIfNotGranted(activity, permissions, Manifest.permission.RECORD_AUDIO);
            addIfNotGranted(activity, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.CAMERA);

            if (permissions.size() > 0) {
                String[] permissionsToRequest = permissions.toArray(new String[0]);
                activity.requestPermissions(permissionsToRequest, REQUEST_CODE_ASK_TAOPAI_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Covers read storage and camera without write storage, with the same return contract as
     * requestMediaPermissions.
     */
    public static boolean requestStorageAndCameraPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            addIfNotGranted(activity, permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
            addIfNotGranted(activity, permissions, Manifest.permission.CAMERA);

            if (permissions.size() > 0) {
                String[] permissionsToRequest = permissions.toArray(new String[0]);
                activity.requestPermissions(permissionsToRequest, REQUEST_CODE_ASK_TAOPAI_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

}
