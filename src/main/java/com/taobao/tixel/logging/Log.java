/*
 * Static logging facade that forwards every call to one shared Logger chosen when the class loads:
 * a TLog-backed logger if it can be built, else logcat, else a logger writing to System.err. The
 * format variants run String.format first and then take the plain path, the many aliases differ
 * only in the level they reach, and setLogger swaps the target for all later calls.
 */
package com.taobao.tixel.logging;

import android.support.annotation.NonNull;

public class Log
{
  /**
   * Never null after class initialisation, because the last fallback always yields a logger and
   * setLogger rejects null.
   */
  private static Logger logger;

  static
  {
    logger = createLogger();
  }

  /**
   * Each create method returns null on failure so the next candidate is tried; the stream logger
   * needs no library and ends the chain.
   */
  private static Logger createLogger()
  {
    Logger logger;
    logger = TLogLogger.create();
    if (null == logger) {
      logger = LogcatLogger.create();
    }
    if (null == logger) {
      logger = new StreamLogger(System.err);
    }
    return logger;
  }

  /**
   * Rejects null up front so later log calls cannot fail on a missing logger.
   */
  public static void setLogger(@NonNull Logger value)
  {
    if (null == value) {
      throw new NullPointerException();
    }
    logger = value;
  }

  /**
   * The message is formatted before the throwable is attached, so a bad format string throws
   * IllegalFormatException here instead of being logged.
   */
  public static void warnWithThrowable(String tag, Throwable ex, String format, Object... args) {
    w(tag, String.format(format, args), ex);
  }

  public static void errorWithThrowable(String tag, Throwable ex, String format, Object... args) {
    e(tag, String.format(format, args), ex);
  }

  /**
   * Two-argument forms pass a null throwable, which the stream and TLog loggers treat as having no
   * stack trace.
   */
  public static void d(String tag, String message)
  {
    d(tag, message, null);
  }

  public static void d(String tag, String message, Throwable ex)
  {
    logger.d(tag, message, ex);
  }

  public static void e(String tag, String message)
  {
    e(tag, message, null);
  }

  public static void e(String tag, String message, Throwable ex)
  {
    logger.e(tag, message, ex);
  }

  public static void i(String tag, String message)
  {
    i(tag, message, null);
  }

  public static void i(String tag, String message, Throwable ex)
  {
    logger.i(tag, message, ex);
  }

  /**
   * Formatting happens whatever the level, before the logger sees the call; for example
   * debugFormat(tag, "%d frames", 3) logs "3 frames" at debug.
   */
  public static void debugFormat(String tag, String format, Object... args)
  {
    d(tag, String.format(format, args));
  }

  public static void verboseFormat(String tag, String format, Object... args)
  {
    v(tag, String.format(format, args));
  }

  public static void infoFormat(String tag, String format, Object... args)
  {
    i(tag, String.format(format, args));
  }

  public static void warnFormat(String tag, String format, Object... args)
  {
    w(tag, String.format(format, args));
  }

  public static void errorFormat(String tag, String format, Object... args)
  {
    e(tag, String.format(format, args));
  }

  public static void v(String tag, String message)
  {
    v(tag, message, null);
  }

  public static void v(String tag, String message, Throwable ex)
  {
    logger.v(tag, message, ex);
  }

  public static void w(String tag, String message)
  {
    w(tag, message, null);
  }

  public static void w(String tag, String message, Throwable ex)
  {
    logger.w(tag, message, ex);
  }

  /**
   * Short aliases that forward unchanged to the matching *Format method.
   */
  public static void debugf(String tag, String format, Object... args)
  {
    debugFormat(tag, format, args);
  }

  public static void verbosef(String tag, String format, Object... args)
  {
    verboseFormat(tag, format, args);
  }

  public static void infof(String tag, String format, Object... args)
  {
    infoFormat(tag, format, args);
  }

  public static void warnf(String tag, String format, Object... args)
  {
    warnFormat(tag, format, args);
  }

  public static void errorf(String tag, String format, Object... args)
  {
    errorFormat(tag, format, args);
  }

  public static void debug(String tag, String format, Object... args)
  {
    debugFormat(tag, format, args);
  }

  public static void info(String tag, String format, Object... args)
  {
    infoFormat(tag, format, args);
  }

  public static void warn(String tag, String format, Object... args)
  {
    warnFormat(tag, format, args);
  }

  public static void error(String tag, Throwable ex, String format, Object... args)
  {
    errorWithThrowable(tag, ex, format, args);
  }

  /**
   * Goes to info level, the same as infof.
   */
  public static void logFormat(String tag, String format, Object... args)
  {
    infoFormat(tag, format, args);
  }

  /**
   * Per-frame tracing.
   */
  public static void p(String tag, String format, Object... args)
  {
    verboseFormat(tag, format, args);
  }

  /**
   * Like p, these single-letter helpers each map to a level: n to debug, r to info, s to warn.
   */
  public static void n(String tag, String format, Object... args)
  {
    debugFormat(tag, format, args);
  }

  public static void r(String tag, String format, Object... args)
  {
    infoFormat(tag, format, args);
  }

  public static void s(String tag, String format, Object... args)
  {
    warnFormat(tag, format, args);
  }
}
