/*
 * Logger that passes each level, tag, message and throwable straight to android.util.Log.
 */
package com.taobao.tixel.logging;

public class LogcatLogger extends Logger
{
  private LogcatLogger() {
    android.util.Log.i("Logging","LogcatLogger initialized");
  }

  /**
   * Any Throwable from the constructor's first logcat write is swallowed and reported as null,
   * which lets Log fall back to a stream logger.
   */
  public static Logger create()
  {
    try {
      return new LogcatLogger();
    } catch (Throwable ex) {
      return null;
    }
  }

  @Override
  public void d(String tag, String msg, Throwable tr) {
    android.util.Log.d(tag, msg, tr);
  }

  @Override
  public void e(String tag, String msg, Throwable tr) {
    android.util.Log.e(tag, msg, tr);
  }

  @Override
  public void i(String tag, String msg, Throwable tr) {
    android.util.Log.i(tag, msg, tr);
  }

  @Override
  public void v(String tag, String msg, Throwable tr) {
    android.util.Log.v(tag, msg, tr);
  }

  @Override
  public void w(String tag, String msg, Throwable tr) {
    android.util.Log.w(tag, msg, tr);
  }
}
