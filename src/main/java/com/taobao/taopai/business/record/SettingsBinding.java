/*
 * Keeps the recorder's settings controls and the RecorderModel in step: the aspect-ratio radio
 * group, a flash toggle button and a flash radio group. The constructor finds each control, shows
 * only the aspect ratios the params allow and checks the model's current one, then copies the
 * camera's flashlight capability and the model's flash state into the controls. User taps on the
 * flash controls reach the model through the two onCheckedChanged callbacks. The other direction
 * runs through the public on...Changed hooks, which the owner must call when the camera, the
 * recorder or the model's flash state changes.
 */
package com.taobao.taopai.business.record;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.tixel.api.android.camera.CameraClient;

public class SettingsBinding implements
    CompoundButton.OnCheckedChangeListener,
    RadioGroup.OnCheckedChangeListener{


  private final RecorderModel model;
  private final CameraClient cameraClient;

  private final CompoundButton flashButton;
  private final RadioGroup mRadioGroupSize;
  private final RadioGroup mRadioGroupNeedFlash;

  public SettingsBinding(View view, RecorderModel model, CameraClient cameraClient, TaopaiParams params) {
    this.model = model;
    this.cameraClient = cameraClient;

    // Any of the three controls may be absent from the layout, so every later use checks for null.
    mRadioGroupSize = view.findViewById(R.id.radioGroup_size);

    flashButton = view.findViewById(R.id.btn_toggle_flash);

    if (mRadioGroupSize != null) {
      // This only sets up the size group; its change listener is attached later by the owner
      // through setOnCheckedChangeListener.
      intializeAspectRatioMode(mRadioGroupSize, model, params);
    }

    if (flashButton != null) {
      flashButton.setOnCheckedChangeListener(this);
    }

    mRadioGroupNeedFlash = view.findViewById(R.id.radioGroup_flash);
    if (mRadioGroupNeedFlash != null) {
      mRadioGroupNeedFlash.setOnCheckedChangeListener(this);
    }

    // Enabling the button by capability comes before copying in the model state, so the button
    // starts with both in place.
    doUpdateFlashlightVisibility();
    doUpdateFlashlightState();
  }

  private void doChangeFlashlight(boolean newState) {
    // The new state goes to model.setGridEnabled, and a tracking event is sent only when that call
    // returns true.
    if (model.setGridEnabled(newState)) {
      RecordPageTracker.TRACKER.trackLightSwitch(newState);
    }
  }

  private void doUpdateFlashlightState() {
    boolean flashState = model.isGridEnabled();

    if (flashButton != null) {
      flashButton.setChecked(flashState);
    }

    if (mRadioGroupNeedFlash != null) {
      int checkedID = flashState ? R.id.radioButton_open_flash : R.id.radioButton_stop_flash;
      // RadioGroup.check does nothing for an id that is already checked, so clearing first makes
      // the check, and its listener callback, always run.
      mRadioGroupNeedFlash.clearCheck();
      mRadioGroupNeedFlash.check(checkedID);
    }
  }

  private void doUpdateFlashlightVisibility() {
    boolean flashlightCapable = cameraClient.hasFlashlight();
    if (flashButton != null) {
      flashButton.setEnabled(flashlightCapable);
    }
  }

  private static void intializeAspectRatioMode(
      RadioGroup radioGroupSize, RecorderModel model, TaopaiParams params) {
    View radio_size_9 = radioGroupSize.findViewById(R.id.radioButton_size_9);
    View radio_size_1 = radioGroupSize.findViewById(R.id.radioButton_size_1);
    View radio_size_16 = radioGroupSize.findViewById(R.id.radioButton_size_16);
    View radio_size_34 = radioGroupSize.findViewById(R.id.radioButton_size_34);

    // Each radio is hidden when the params lack its ratio code: 2 goes with size_1, 1 with size_9,
    // 4 with size_16 and 8 with size_34.
    if (!params.hasAspectRatio(2)) {
      radio_size_1.setVisibility(View.GONE);
    }

    if (!params.hasAspectRatio(1)) {
      radio_size_9.setVisibility(View.GONE);
    }

    if (!params.hasAspectRatio(4)) {
      radio_size_16.setVisibility(View.GONE);
    }

    if (!params.hasAspectRatio(8)) {
      radio_size_34.setVisibility(View.GONE);
    }

    int currentRatio = model.getAspectRatio();
    // Any model ratio other than 2, 4 or 8 falls back to size_9; for example, getAspectRatio()
    // returning 8 checks radioButton_size_34.
    int checkedId = R.id.radioButton_size_9;
    switch (currentRatio) {
      case 2:
        checkedId = R.id.radioButton_size_1;
        break;
      case 4:
        checkedId = R.id.radioButton_size_16;
        break;
      case 8:
        checkedId = R.id.radioButton_size_34;
        break;
    }
    radioGroupSize.check(checkedId);
  }

  /**
   * Camera switches, camera characteristic changes and recorder state changes can each change
   * flashlight availability, so they all re-read hasFlashlight.
   */
  public void onCameraChanged() {
    doUpdateFlashlightVisibility();
  }

  public void onCameraCharaChanged() {
    doUpdateFlashlightVisibility();
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    final int id = button.getId();
    if (R.id.btn_toggle_flash == id) {
      doChangeFlashlight(isChecked);
    }
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    final int radioGroupId = group.getId();
     if(R.id.radioGroup_flash == radioGroupId) {
      CompoundButton button = group.findViewById(checkedId);
      // The clearCheck in doUpdateFlashlightState reports checkedId -1, which finds no button and
      // is ignored here; only a button that is now checked changes the model.
      if(button!=null && button.isChecked()){
        boolean newState = (checkedId == R.id.radioButton_open_flash);
        doChangeFlashlight(newState);
      }
    }
  }

  /**
   * Call after the model's flash state changes elsewhere, so the controls show it again.
   */
  public void onFlashlightStateChanged() {
    doUpdateFlashlightState();
  }

  public void onRecorderStateChange() {
    doUpdateFlashlightVisibility();
  }

  public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
    if (mRadioGroupSize != null) {
      mRadioGroupSize.setOnCheckedChangeListener(listener);
    }
  }

  public void update() {
    if (mRadioGroupSize != null) {
      // The size picker is hidden for as long as the model locks the aspect ratio mode.
      mRadioGroupSize.setVisibility(model.isAspectRatioModeLocked() ? View.GONE : View.VISIBLE);
    }
  }
}
