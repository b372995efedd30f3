/*
 * Reports whether the device runs an API level above P, or at least N_MR1.
 */
package com.taobao.tixel.android.os;

import android.os.Build;

public class BuildCompat {

  public static boolean isAtLeastQ() {
    return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
  }

  public static boolean isAtLeastNougat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
  }
}
