package com.taobao.taopai.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Throwables {

    /**
     * The full text of the throwable: its stack trace with every cause.
     */
    public static String toString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
