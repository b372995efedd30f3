/*
 * Dialog fragment that shows one button for each requested permission group (camera, microphone,
 * storage) and marks a button activated once its group is granted. The permission array comes from
 * the Builder through the argument bundle. Tapping a button either asks the activity to request
 * the permission again or opens the system permission settings page, depending on the rationale
 * check. onViewCreated and onResume refresh the buttons, and each refresh calls
 * checkPermissionSuccess. That method sends RESULT_OK and removes the fragment once every
 * requested permission is granted. The dismiss text instead sends RESULT_CANCELED.
 */
package com.taobao.taopai.business.record.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ui.common.ResponseDialogFragment;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.taopai.business.util.PermissionUtil;

public class TPPermissionFragment extends ResponseDialogFragment implements OnClickListener {

  /**
   * Bundle key that Builder.populateArguments writes and onCreate reads.
   */
  private static final String KEY_REQUESTED_PERMISSIONS = "permissions";

  /**
   * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult switches
   * on these same values.
   */
  public static final int REQ_CAMERA_PERMISSION  = 3;
  public static final int REQ_MIC_PERMISSION     = 4;
  public static final int REQ_STORAGE_PERMISSION = 5;

  private Button mCamLayout;
  private Button mAlbumLayout;
  private Button mMicLayout;
  private TextView mDismissTextView;

  private String[] requestedPermissions;

  /**
   * Buttons for groups that were not requested keep the visibility set in the layout. The storage
   * button shows if either the read or the write permission was requested.
   */
  private void executeBindings() {
    if(isPermissionRequested(Manifest.permission.CAMERA)){
      mCamLayout.setVisibility(View.VISIBLE);
      setCamPermisssionConfim();
    }

    if(isPermissionRequested(Manifest.permission.RECORD_AUDIO)){
      mMicLayout.setVisibility(View.VISIBLE);
      setMicPermisssionConfim();
    }

    if(isPermissionRequested(Manifest.permission.READ_EXTERNAL_STORAGE)||isPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
      mAlbumLayout.setVisibility(View.VISIBLE);
      setAlbumPermisssionConfim();
    }
  }

  private boolean isPermissionGranted(String permission) {
    if(ContextCompat.checkSelfPermission(getContext(), permission) ==
        PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    return false;
  }

  /**
   * Linear scan of requestedPermissions; TextUtils.equals also treats two nulls as equal.
   */
  private boolean isPermissionRequested(String permission) {
    boolean result = false;
    for (String requestedPermission : requestedPermissions) {
      if (TextUtils.equals(requestedPermission, permission)) {
        result = true;
        break;
      }
    }
    return result;
  }

  private void launchPermissionPage(){
    try {
      // Any Throwable from opening the settings page is reported to Trackers with code 0 instead
      // of escaping the click handler.
      PermissionPageUtils utils = new PermissionPageUtils(getContext());
      utils.openPermissionPage();
    }catch (Throwable throwable){
      Trackers.reportException(0,throwable);
    }
  }

  public void checkPermissionSuccess(){
    // Every requested permission must be granted. With an empty array the loop never runs, so the
    // fragment finishes at once.
    boolean finish = true;
    for (String requestedPermission : requestedPermissions) {
      if (!isPermissionGranted(requestedPermission)) {
        finish = false;
      }
    }
    if (finish) {
      finish();
    }
  }

  public void finish() {
    finish(true);
  }

  /**
   * The result is sent before the fragment is removed. Only an exit animation is set, since the
   * enter animation is 0.
   */
  public void finish(boolean animation) {
    super.sendResult(Activity.RESULT_OK, null);
    FragmentTransaction ft = getActivity()
                                 .getSupportFragmentManager()
                                 .beginTransaction();
    if (animation) {
      ft.setCustomAnimations(0, R.anim.taopai_fragment_out_bottom);
    }
    ft.remove(this);
    ft.commit();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.permission_camera_layout) {
      // Below API 23 runtime permissions do not apply, so a tap on this button is ignored.
      if (isPermissionGranted(Manifest.permission.CAMERA)
                       || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
        return;
      }else {
        // shouldShowRequestPermissionRationale returns false both when the permission was never
        // requested and when it was denied permanently. In both of those cases the tap opens the
        // settings page rather than the request dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),Manifest.permission.CAMERA)){
          ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSION_CAMERA,
              REQ_CAMERA_PERMISSION);
        }else {
          launchPermissionPage();
        }

      }
    }else if (id == R.id.permission_album_layout) {
      // Storage counts as granted only if both read and write are granted, but the rationale check
      // below looks only at the read permission.
      if ((isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) && isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE))
          || Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
        return;
      }else{

        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
          ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSION_STORAGE,
              REQ_STORAGE_PERMISSION);
        }else {
          launchPermissionPage();
        }

      }
    }else if (id == R.id.permission_mic_layout) {
      if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)){
        return;
      }else {
        // Unlike the camera and storage buttons, the microphone button still calls
        // requestPermissions below API 23 instead of returning early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
          if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSION_MIC, REQ_MIC_PERMISSION);
          }else {
            launchPermissionPage();
          }
        }else {
          ActivityCompat.requestPermissions(getActivity(), PermissionUtil.PERMISSION_MIC,
              REQ_MIC_PERMISSION);
        }
      }
    } else if (id == R.id.permission_dismiss_textview) {
      // Unlike finish, this only sends RESULT_CANCELED; it does not remove the fragment.
      sendResult(Activity.RESULT_CANCELED, null);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With setCancelable(false), back and outside touches do not dismiss the dialog, so a result
    // comes only from the dismiss text or finish.
    setCancelable(false);
    // The arguments must have been filled by Builder.populateArguments; a null array here makes
    // isPermissionRequested and checkPermissionSuccess throw.
    requestedPermissions = getArguments().getStringArray(KEY_REQUESTED_PERMISSIONS);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.taopai_fragment_permission, container, false);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // 授权成功时不处理，仅在被拒绝时刷新对应按钮状态
    if (grantResults.length==0||grantResults[0] == PackageManager.PERMISSION_GRANTED){
      return;
    }
    switch (requestCode) {
      case REQ_CAMERA_PERMISSION:
        setCamPermisssionConfim();
        break;
      case REQ_MIC_PERMISSION:
        setMicPermisssionConfim();
        break;
      case REQ_STORAGE_PERMISSION:
        setAlbumPermisssionConfim();
        break;
      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-reads every grant state on each resume, for example after the user comes back from the
    // settings page opened by launchPermissionPage.
    executeBindings();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mCamLayout = (Button) view.findViewById(R.id.permission_camera_layout);
    mAlbumLayout = (Button) view.findViewById(R.id.permission_album_layout);
    mMicLayout = (Button) view.findViewById(R.id.permission_mic_layout);
    mDismissTextView = (TextView) view.findViewById(R.id.permission_dismiss_textview);
    mCamLayout.setOnClickListener(this);
    mAlbumLayout.setOnClickListener(this);
    mMicLayout.setOnClickListener(this);
    mDismissTextView.setOnClickListener(this);
    // Together with onResume, this binds the buttons twice when the fragment is first shown.
    executeBindings();
  }

  /**
   * A button's activated state mirrors the current grant state, and each update is followed by the
   * all-granted check.
   */
  public void setAlbumPermisssionConfim() {
    if(isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)&&isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
      mAlbumLayout.setActivated(true);
    }else {
      mAlbumLayout.setActivated(false);
    }
    checkPermissionSuccess();
  }

  public void setCamPermisssionConfim() {
    if(isPermissionGranted(Manifest.permission.CAMERA)){
      mCamLayout.setActivated(true);
    }else {
      mCamLayout.setActivated(false);
    }
    checkPermissionSuccess();
  }

  public void setMicPermisssionConfim() {
    if(isPermissionGranted(Manifest.permission.RECORD_AUDIO)){
      mMicLayout.setActivated(true);
    }else {
      mMicLayout.setActivated(false);
    }
    checkPermissionSuccess();
  }

  /**
   * Builds the fragment and stores the permissions passed to withPermissions under
   * KEY_REQUESTED_PERMISSIONS in its arguments.
   */
  public static class Builder extends ResponseDialogFragment.Builder<TPPermissionFragment> {

    private String[] permissions;

    public Builder withPermissions(String... permissions) {
      this.permissions = permissions;
      return this;
    }

    protected TPPermissionFragment createFragment() {
      return new TPPermissionFragment();
    }

    protected Fragment newFragment() {
      return createFragment();
    }

    @Override
    protected void populateArguments(Bundle arguments) {
      super.populateArguments(arguments);
      // If withPermissions was never called, null is stored here and onCreate reads null.
      arguments.putStringArray(KEY_REQUESTED_PERMISSIONS, permissions);
    }
  }
}
