/*
 * Logger that writes one tagged line per message to a PrintStream, followed by the throwable's
 * stack trace when one is given.
 */
package com.taobao.tixel.logging;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.PrintStream;

public final class StreamLogger extends Logger
{
  private final PrintStream stream;

  public StreamLogger(PrintStream value)
  {
    this.stream = value;
  }

  /**
   * Example: log('W', "Net", "retry", null) prints "[W, Net] retry" and nothing more; this method
   * does not call flush or close on the stream.
   */
  private void log(char level, String tag, String message, Throwable ex)
  {
    PrintStream ps = stream;
    ps.print('[');
    ps.print(level);
    ps.print(", ");
    ps.print(tag);
    ps.print("] ");
    ps.println(message);
    if (null != ex) {
      ThrowableExtension.printStackTrace(ex, ps);
    }
  }

  /**
   * Each level override only chooses the letter passed to log.
   */
  @Override
  public void d(String tag, String message, Throwable ex)
  {
    log('D', tag, message, ex);
  }

  @Override
  public void e(String tag, String message, Throwable ex)
  {
    log('E', tag, message, ex);
  }

  @Override
  public void i(String tag, String message, Throwable ex)
  {
    log('I', tag, message, ex);
  }

  @Override
  public void v(String tag, String message, Throwable ex)
  {
    log('V', tag, message, ex);
  }

  @Override
  public void w(String tag, String message, Throwable ex)
  {
    log('W', tag, message, ex);
  }
}
