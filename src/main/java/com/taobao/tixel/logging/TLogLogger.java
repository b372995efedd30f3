/*
 * Logger that routes every level to the TLog library under a fixed module name, folding any
 * throwable into the message text because the TLog calls here take only strings.
 */
package com.taobao.tixel.logging;

import android.support.annotation.Nullable;

import com.taobao.tao.log.TLog;

class TLogLogger extends Logger
{
  static final String MODULE = "Tixel";

  /**
   * Writing one line at construction makes a missing TLog library fail here, inside create, rather
   * than on the first real log call.
   */
  private TLogLogger() throws UnsatisfiedLinkError
  {
    TLog.logi(MODULE, "Logging", "Tixel Logger initialisation");
  }

  @Nullable
  static Logger create()
  {
    try {
      return new TLogLogger();
    } catch (Throwable ex) {
      return null;
    }
  }

  /**
   * With ex null the message comes back unchanged; otherwise message "boom" and an IOException
   * "disk" give "\tboom\tjava.io.IOException  disk\n" plus one "\tat  frame\n" line per stack
   * element, without causes.
   */
  static String formatMessage(String message, Throwable ex)
  {
    if (null == ex) {
      return message;
    }
    StringBuilder sb = new StringBuilder();
    String msg = ex.getMessage();
    String clz = ex.getClass().getName();
    sb.append('\t').append(message + '\t').append(clz).append("  ").append(msg).append('\n');
    StackTraceElement[] trace = ex.getStackTrace();
    for (StackTraceElement st : trace) {
      sb.append('\t').append("at  ").append(st).append('\n');
    }
    return sb.toString();
  }

  @Override
  public void d(String tag, String message, Throwable ex)
  {
    TLog.logd(MODULE, tag, formatMessage(message, ex));
  }

  @Override
  public void e(String tag, String message, Throwable ex)
  {
    TLog.loge(MODULE, tag, formatMessage(message, ex));
  }

  @Override
  public void i(String tag, String message, Throwable ex)
  {
    TLog.logi(MODULE, tag, formatMessage(message, ex));
  }

  @Override
  public void v(String tag, String message, Throwable ex)
  {
    TLog.logv(MODULE, tag, formatMessage(message, ex));
  }

  @Override
  public void w(String tag, String message, Throwable ex)
  {
    TLog.logw(MODULE, tag, formatMessage(message, ex));
  }
}
