package com.taobao.taopai.logging;

/**
 * The taopai name of {@link com.taobao.tixel.logging.Log}: every call goes to the same logger.
 */
public class Log extends com.taobao.tixel.logging.Log
{

    public static void errorFormat(String tag, Throwable ex, String format, Object... args) {
        errorWithThrowable(tag, ex, format, args);
    }
}
