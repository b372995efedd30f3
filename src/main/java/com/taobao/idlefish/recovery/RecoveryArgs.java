/*
 * Defines a serializable argument bundle that other processes put under
 * ModelArgs.RECOVERY_ARGS_KEY. It holds an action code, a crashed process id, and texts for a
 * notification, toast, jump target and crash details.
 */
package com.taobao.idlefish.recovery;

import com.taobao.idlefish.xframework.archive.NoProguard;

import java.io.Serializable;

public class RecoveryArgs implements NoProguard, Serializable {



    public static final String KEY = "RecoveryArgs";

    public static final int ACTION_UNKNOW = 0;


    public static final int ACTION_RESTART = 1;

    public static final int ACTION_NOTIFY = 2;

    public static final int ACTION_UPDATE_VERSION = 3;

    public static final int ACTION_JUMP = 4;

    public static final int ACTION_CLEAR_CACHE = 5;

    /**
     * The defaults ACTION_UNKNOW (0) and crashPid -1 mark an instance whose fields were never
     * filled in.
     */
    public int action = ACTION_UNKNOW;

    public int crashPid = -1;

    public String notify;

    public String toast;

    public String jumpUrl;

    public String crashInfo;//发生崩溃的信息


    @Override
    public String toString() {
        return "{action=" + action + ",crashPid=" + crashPid + ",notify=" + notify + ",toast=" + toast + ",jumpUrl=" + jumpUrl + ",crashInfo=" + crashInfo + "}";
    }

}
