// Stand-in for the audid SDK's Variables: the SDK's context, app key/token and its database.
package com.ta.audid;

import android.content.Context;

import com.ta.audid.db.DbManager;

public class Variables {
    private static final String DB_NAME = "ut_audid.db";
    private static final Variables instance = new Variables();

    private Context context;
    private String appkey = "";
    private String appToken = "";
    private DbManager dbManager;

    public static Variables getInstance() {
        return instance;
    }

    public synchronized void initContext(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public synchronized DbManager getDbManager() {
        if (dbManager == null) {
            if (context == null) {
                throw new IllegalStateException("audid Variables.initContext not called");
            }
            dbManager = new DbManager(context, DB_NAME);
        }
        return dbManager;
    }
}
