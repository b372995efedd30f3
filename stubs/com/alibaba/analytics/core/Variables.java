// Stand-in for the analytics SDK's Variables: the SDK's context, database, debug-plugin switch
// and the tpk (third-party key) with its MD5.
package com.alibaba.analytics.core;

import android.content.Context;

import com.alibaba.analytics.core.db.DbMgr;

import java.security.MessageDigest;

/**
 * One shared instance: init keeps the first non-null context (preferring its application context),
 * getDbMgr opens ut.db lazily after that, and setTpk stores the key with its lowercase hex MD5,
 * null for null.
 */
public class Variables {
    private static final Variables instance = new Variables();

    private Context context;
    private DbMgr dbMgr;
    private volatile boolean debugPluginEnabled = false;
    private String tpk;
    private String tpkMd5;

    public static Variables getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return context;
    }

    /** The SDK's database, or null before init. */
    public synchronized DbMgr getDbMgr() {
        if (dbMgr == null && context != null) {
            dbMgr = new DbMgr(context, "ut.db");
        }
        return dbMgr;
    }

    public void enableDebugPlugin() {
        debugPluginEnabled = true;
    }

    public boolean isDebugPluginEnabled() {
        return debugPluginEnabled;
    }

    public synchronized void setTpk(String tpk) {
        this.tpk = tpk;
        this.tpkMd5 = md5(tpk);
    }

    public String getTpk() {
        return tpk;
    }

    public synchronized String getTpkMd5() {
        return tpkMd5;
    }

    private static String md5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
