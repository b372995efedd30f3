// Stand-in for the TLog protocol's Constants: the protocol version written in every reply.
package com.taobao.android.tlog.protocol;

public class Constants {
    public static final String version = "1.0";
}
