/*
 * Writes monitor stages to Android's log under one tag, colon-joining the parts.
 */
package com.taobao.tao.log.monitor;

import android.util.Log;

public class DefaultTLogMonitorImpl implements TLogMonitor{
  private static String TAG = "TLOG_MONITOR";

  @Override
  public void stageError(String type, String subType, String errType) {
    Log.e(TAG, type+":"+subType+":"+errType);
  }

  @Override
  public void stageError(String type, String subType, Throwable throwable) {
    // The throwable is passed to Log.e, which appends its stack trace.
    Log.e(TAG, type+":"+subType,throwable);
  }

  @Override
  public void stageInfo(String type, String subType, String errMsg) {
    // Info is logged at warning level.
    Log.w(TAG, type+":"+subType+":"+errMsg);
  }
}
