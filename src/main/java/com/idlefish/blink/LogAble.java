/*
 * Logging sink for plain and exception messages, optionally with a Throwable.
 */
package com.idlefish.blink;

public interface LogAble {

    public void log(String log);
    public void log(String log, Throwable throwable);
    public void exception(String log);
    public void exception(String log, Throwable throwable);
}
