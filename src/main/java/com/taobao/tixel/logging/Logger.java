package com.taobao.tixel.logging;

/**
 * A backend of {@link Log}. The throwable may be null.
 */
public abstract class Logger
{
  public abstract void d(String tag, String message, Throwable ex);

  public abstract void e(String tag, String message, Throwable ex);

  public abstract void i(String tag, String message, Throwable ex);

  public abstract void v(String tag, String message, Throwable ex);

  public abstract void w(String tag, String message, Throwable ex);
}
