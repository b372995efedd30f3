/*
 * Runs one runtime-permission or overlay-permission request inside a transparent, fullscreen
 * activity, then closes as soon as a result arrives. onCreate reads the "permissions" and
 * "explain" extras. A lone SYSTEM_ALERT_WINDOW entry opens the system overlay settings screen; any
 * other list goes through requestCustomPermission, which first shows ConfirmationDialogFragment
 * when the platform wants a rationale and explanation text was given. Both result callbacks pass
 * the outcome to PermissionGainer and then call finish(), so the activity lives for a single
 * request. Key events are swallowed so the user cannot leave while the request is pending.
 */
package com.taobao.taopai.business.image.util.permission;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taobao.taopai.business.R;

public class PermissionActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the overlay settings screen; onActivityResult forwards a result to
     * PermissionGainer only when this code comes back.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 123;

    /**
     * Used both by the direct request and by the dialog's OK button, so onRequestPermissionsResult
     * matches a result from either path.
     */
    private static final int PERMISSION_REQUEST = 0;
    private static final String DIALOG_TAG = "dialog";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key, Back included, keeps the activity open until a result callback has
        // forwarded the outcome and called finish().
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are consumed as well, matching onKeyDown.
        return true;
    }

    private void requestCustomPermission(String[] permissions, String tips) {
        // The dialog appears only when both conditions hold; with empty tips the request goes
        // straight to the system even if a rationale is wanted.
        if (shouldShowRequestPermissionRationale(permissions) && !TextUtils.isEmpty(tips)) {
            ConfirmationDialogFragment
                    .newInstance(tips, permissions, PERMISSION_REQUEST)
                    .show(getSupportFragmentManager(), DIALOG_TAG);
            return;
        }

        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST);
    }

    /**
     * Returns true as soon as any one permission wants a rationale; an empty array yields false.
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so the activity closes with a fade instead of the default
        // transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are not forwarded, but the activity still finishes
        // below.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            PermissionGainer.onActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag and theme are set before super.onCreate so the transparent theme is in
        // place when the window is built.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.Theme_Pissarro_Permission_Transparent);
        super.onCreate(savedInstanceState);
        // An empty FrameLayout gives the transparent activity a content view that shows nothing.
        setContentView(new FrameLayout(this));

        String[] permissions = getIntent().getStringArrayExtra("permissions");
        String tips = getIntent().getStringExtra("explain");

        // Overlay access is not granted through requestPermissions, so a single
        // SYSTEM_ALERT_WINDOW entry opens the settings page for this package; the result returns
        // in onActivityResult with OVERLAY_PERMISSION_REQ_CODE.
        if (permissions != null && permissions.length == 1) {
            if (permissions[0].equals("android.permission.SYSTEM_ALERT_WINDOW")) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                return;
            }
        }

        requestCustomPermission(permissions, tips);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // As in onActivityResult, finish() runs whatever the request code, so one result ends the
        // activity.
        if (requestCode == PERMISSION_REQUEST) {
            PermissionGainer.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        finish();
    }

    /**
     * Shows the explanation text and, when OK is pressed, asks the host activity to request the
     * permissions; the message, permission list and request code travel in the fragment arguments.
     */
    public static class ConfirmationDialogFragment extends DialogFragment {

        private static final String ARG_MESSAGE = "message";
        private static final String ARG_PERMISSIONS = "permissions";
        private static final String ARG_REQUEST_CODE = "request_code";

        /**
         * Values go into the arguments Bundle rather than fields, so they survive the fragment
         * being recreated by the framework.
         */
        public static ConfirmationDialogFragment newInstance(
                String message, String[] permissions, int requestCode) {
            ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            args.putStringArray(ARG_PERMISSIONS, permissions);
            args.putInt(ARG_REQUEST_CODE, requestCode);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Back and outside taps would dismiss it without a request, and the activity would
            // then never finish, so only OK closes it.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(args.getString(ARG_MESSAGE))
                    .setPositiveButton(R.string.taopai_pissarro_permission_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String[] permissions = args.getStringArray(ARG_PERMISSIONS);
                                    // A missing permissions array is treated as a programming
                                    // error rather than sent as an empty request.
                                    if (permissions == null) {
                                        throw new IllegalArgumentException();
                                    }
                                    ActivityCompat.requestPermissions(getActivity(),
                                            permissions, args.getInt(ARG_REQUEST_CODE));
                                }
                            })
                    .create();
        }
    }
}
