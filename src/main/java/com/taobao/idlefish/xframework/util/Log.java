/*
 * Wraps android.util.Log so that each call adds a fixed prefix to the tag and prints only when the
 * environment reports a debug build. The debug check goes through XModuleCenter once and is cached
 * in a static field; if it throws, that call returns false and the next call tries again. The logX
 * methods also write to TLog before the gated call. A method returns android.util.Log's result
 * when it prints, or -1 when msg is null or logging is off.
 */
package com.taobao.idlefish.xframework.util;

import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.tao.log.TLog;

public class Log {
    private static final int LEVEL_DEBUG = 0;
    private static final int LEVEL_WARN = 1;
    private static final int LEVEL_VERBOSE = 2;
    private static final int LEVEL_ERROR = 3;
    private static final int LEVEL_INFO = 4;
    /**
     * null until the first successful isLoggable check, then fixed for the life of the process.
     */
    private static Boolean enable = null;

    // 仅在 debug 环境下输出日志，结果缓存在 enable 中
    private static boolean isLoggable(int n) {
        try{
            if (enable == null) {
                PEnv env = XModuleCenter.moduleForProtocol(PEnv.class);
                boolean result = env.getDebug();
                if (result) {
                    enable = true;
                } else {
                    enable = false;
                }
            }
            return enable;
        }catch(Throwable e){
            return false;
        }
    }
    public static int d(String tag, String msg) {
        return d(tag,msg,null);
    }

    public static int d(String tag, String msg,Throwable tr) {
        if (msg==null){
            // A null msg returns -1 before the debug check is made.
            return -1;
        }
        // The tag becomes the fixed prefix, then ==>, then the given tag; a null tag appears as
        // the text null after the arrow.
        tag = addTagPrefix(tag);
        msg = toMessage(msg);
        if (isLoggable(LEVEL_DEBUG)) {
            if(tr==null){
                return android.util.Log.d(tag, msg);
            }else
            return android.util.Log.d(tag, msg, tr);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        return e(tag,msg,null);
    }
    public static int logVerbose(String tag, String msg) {
        // TLog gets the unprefixed tag and is called even when msg is null or debug logging is
        // off.
        TLog.logv(null, tag, msg);
        return v(tag, msg);
    }
    public static int logDebug(String tag, String msg) {
        TLog.logd(null, tag, msg);
        return d(tag, msg);
    }
    public static int logInfo(String tag, String msg) {
        TLog.logi(null, tag, msg);
        return i(tag, msg);
    }
    public static int logWarn(String tag, String msg) {
        TLog.logw(null, tag, msg);
        return w(tag, msg);
    }
    public static int logError(String tag, String msg) {
        TLog.loge(null, tag, msg);
        return e(tag, msg);
    }
    public static int e(String tag, String msg,Throwable tr) {
        if (msg==null){
            return -1;
        }
        tag = addTagPrefix(tag);
        msg = toMessage(msg);
        if (isLoggable(LEVEL_ERROR)) {
            if(tr==null){
                return android.util.Log.e(tag, msg);
            }else
                return android.util.Log.e(tag, msg, tr);
        }
        return -1;
    }

    private static String toMessage(String msg) {
        return msg;
    }

    private static String addTagPrefix(String tag) {
        String pTag = "fleaMarket";
        pTag+="==>" + tag;
        return pTag;
    }

    public static String getExceptionMsg(Throwable paramThrowable) {
        // Returns the full stack trace text of the throwable, for callers that build their own
        // message.
        return android.util.Log.getStackTraceString(paramThrowable);
    }



    public static int i(String tag, String msg) {
        return i(tag,msg,null);
    }

    public static int i(String tag, String msg,Throwable tr) {
        if (msg==null){
            return -1;
        }
        tag = addTagPrefix(tag);
        msg = toMessage(msg);
        if (isLoggable(LEVEL_INFO)) {
            if(tr==null){
                return android.util.Log.i(tag, msg);
            }else
                return android.util.Log.i(tag, msg, tr);
        }
        return -1;
    }

    public static int v(String tag, String msg) {
        return v(tag,msg,null);
    }

    public static int v(String tag, String msg,Throwable tr) {
        if (msg==null){
            return -1;
        }
        tag = addTagPrefix(tag);
        msg = toMessage(msg);
        if (isLoggable(LEVEL_VERBOSE)) {
            if(tr==null){
                return android.util.Log.v(tag, msg);
            }else
                return android.util.Log.v(tag, msg, tr);
        }
        return -1;
    }

    public static int w(String tag, String msg) {
        return w(tag,msg,null);
    }
    public static int w(String tag, String msg,Throwable tr) {
        if (msg==null){
            return -1;
        }
        tag = addTagPrefix(tag);
        msg = toMessage(msg);
        if (isLoggable(LEVEL_WARN)) {
            if(tr==null){
                return android.util.Log.w(tag, msg);
            }else
                return android.util.Log.w(tag, msg, tr);
        }
        return -1;
    }

}
