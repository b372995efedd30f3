/*
 * Application subclass that records startup timestamps in a static ordered map, pins the font
 * scale to 1.0, keeps a persisted privacy-consent flag, and gives each non-main process its own
 * database file names. attachBaseContext installs MultiDex before onCreate runs. onCreate then
 * reads the consent flag, initializes the process helper and the push-related components, and
 * wraps the default uncaught-exception handler. Receiver registration errors are caught; a failed
 * registration or a crash about too many receivers triggers a report of over-limit receivers.
 */
package com.taobao.idlefish;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.SystemClock;
import android.support.multidex.MultiDex;

import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.utl.ForeBackManager;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.startup.process.FishProcess;
import com.taobao.idlefish.xframework.archive.Event;
import com.taobao.idlefish.xframework.util.Constants;
import com.taobao.idlefish.xframework.util.LoadedApkWrapper;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaoBaoApplication extends Application{

    /**
     * Mirrors the boolean stored under sLocalProvacyKey; it is loaded in onCreate and only set to
     * true by setAuthorized.
     */
    private boolean authorized = false;

    /**
     * Assigned in the constructor, so it is available before attachBaseContext and onCreate run.
     */
    public static TaoBaoApplication sInstance;

    /** 记录App启动时候的时间戳 **/
    public static long START_TIME;
    /** 记录App启动期间一些关键流程的时间戳 **/
    public static final Map<String, Long> BOOT_MARKS = new LinkedHashMap<>(512);
    /**
     * Built once per timeline, when the first mark lands in an empty map, from the device model,
     * wall-clock milliseconds and uptime milliseconds.
     */
    public static String BOOT_TAG;

    public TaoBaoApplication() {
        TaoBaoApplication.START_TIME = System.currentTimeMillis();
        TaoBaoApplication.sInstance = this;
    }

    /** 使用静态变量记录app启动时关键时刻的时间戳 **/
    public static void bootMark(String mark){
        try {
            // An empty map, at startup or after resetMarks, starts a new timeline with a fresh tag
            // and a "Boot-START" entry. A repeated mark key overwrites its time but keeps its
            // original position in the LinkedHashMap.
            if (BOOT_MARKS.isEmpty()) {
                BOOT_TAG = Build.MODEL + "-" + System.currentTimeMillis() + "_" + SystemClock.uptimeMillis();
                BOOT_MARKS.put("Boot-START",SystemClock.uptimeMillis());
            }

            // Uses uptime rather than wall-clock time, so intervals between marks are not shifted
            // by clock changes; START_TIME uses the wall clock instead.
            BOOT_MARKS.put(mark, SystemClock.uptimeMillis());
        }catch (Throwable throwable){}
    }

    /**
     * Finds the current process name by matching this pid against the running processes; returns
     * null when no entry matches.
     */
    private String getProcessName1() {
        ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /** 使用静态变量记录app启动时关键时刻的时间戳，只有启动时间轴存在的情况下才记录**/
    public static void markIfOnBoot(String mark){
        try {
            if (!BOOT_MARKS.isEmpty()) {
                BOOT_MARKS.put(mark, SystemClock.uptimeMillis());
            }
        }catch (Throwable throwable){}
    }

    public static void resetMarks(){
        try {
            BOOT_MARKS.clear();
        }catch (Throwable throwable){}
    }

    @Override
    protected void attachBaseContext(Context base) {
        bootMark("attachBaseContext-START");
        super.attachBaseContext(base);
        mBaseContext = base;
        // Runs before onCreate so classes in secondary dex files can be loaded during the rest of
        // startup.
        MultiDex.install(this);
        bootMark("attachBaseContext-END");
    }

    public boolean authorized(){
        return authorized;
    }
    public Context mBaseContext;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=res.getConfiguration();
        // getResources is called often, and every call writes the configuration back, so a system
        // font-size change never takes effect in the app.
        if (config != null){
            // 固定字体缩放为1.0，不跟随系统字体设置
            config.fontScale=1.0f;
        }else{
            config = new Configuration();
            config.setToDefaults();
        }

        res.updateConfiguration(config,res.getDisplayMetrics());
        return res;
    }

    /**
     * Below SDK 11 a SQLiteException on open deletes the file and retries once; a failed delete
     * returns null. From SDK 11 up, any Throwable returns null and nothing is deleted.
     */
    public SQLiteDatabase hookDatabase(String dbName, int mode, SQLiteDatabase.CursorFactory factory){
        SQLiteDatabase database = null;
        if (Build.VERSION.SDK_INT < 11){
            try {
                database = super.openOrCreateDatabase(dbName, mode, factory);
            } catch (SQLiteException e) {
                Log.d("Application","fail to openOrCreateDatabase:" + dbName);
                if (deleteDatabase(dbName)){
                    try {
                        return super.openOrCreateDatabase(dbName, mode, factory);
                    } catch (Throwable throwable) {
                        return null;
                    }
                }
            }
            return database;
        }

        try {
            return super.openOrCreateDatabase(dbName, mode, factory);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void onCreate() {
        bootMark("TaoBaoApplication_onCreate-START");
        super.onCreate();
        // Defaults to false when the key has never been written, i.e. consent not yet given.
        authorized = getSharedPreferences(sLocalProvacyKey, Context.MODE_PRIVATE).getBoolean(sLocalProvacyKey, false);
        FishProcess.instance(this);
        //for accs start

        GlobalClientInfo.mContext = getApplicationContext();
        ForeBackManager.getManager().initialize(this);
        //for accs end
        bootMark("TaoBaoApplication_onCreate-END");


        // The previous default handler is captured so the finally block can always pass the crash
        // on after the receiver check.
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {

                    //获取管控的广播数目
                    if ((ex instanceof AssertionError && ex.getMessage().contains("Register too many Broadcast Receivers"))
                            || (ex instanceof RuntimeException && ex.getMessage().contains("Too many receivers"))) {
                        new LoadedApkWrapper(TaoBaoApplication.this).reportOverLimitReceivers();
                    }

                }catch (Throwable t){
                    t.printStackTrace();
                }finally {
                    if (uncaughtExceptionHandler != null) {
                        uncaughtExceptionHandler.uncaughtException(thread, ex);
                    }
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Constants.isKillProcess = true;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            return super.registerReceiver(receiver,filter);
        }catch (Throwable throwable){
            throwable.printStackTrace();
            new LoadedApkWrapper(this).reportOverLimitReceivers();
        }
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public static String sLocalProvacyKey="user_provacy_policy";

    public void setAuthorized() {
        authorized = true;
        // The in-memory flag changes at once, while apply writes to disk asynchronously.
        getSharedPreferences(sLocalProvacyKey,Context.MODE_PRIVATE).edit().putBoolean(sLocalProvacyKey,true).apply();
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        try{

            String processName = getProcessName1();
            Log.d("Application","processName:" + processName);

            // Example: process "com.taobao.idlefish:channel" opening "data.db" gets
            // "channel_data.db". The main process, whose name has no colon, keeps the name
            // unchanged.
            if (!StringUtil.isEmpty(processName) && processName.indexOf(':') > 0){
                String dbname = processName.substring(processName.indexOf(':') + 1) + "_" + name;
                Log.d("Application","dbname:" + dbname);
                return hookDatabase(dbname, mode, factory);
            }

            // A null returned by hookDatabase is returned as is; only a thrown Throwable reaches
            // the fallback below.
            return hookDatabase(name, mode, factory);
        }catch (Throwable throwable){
            try {
                HashMap map = new HashMap<>();
                map.put("init", "openOrCreateDatabase");
                map.put("msg", "" + throwable.getMessage());
                // Failure details are sent as a tracking event, and the code then falls through to
                // the plain open below.
                XModuleCenter.moduleForProtocol(PTBS.class).commitEvent(Event.taobao_application.id, map);
            }catch (Throwable throwable1){
                throwable1.printStackTrace();
            }
        }
        // Reached only after the catch block, and it opens the database under its unprefixed name.
        return super.openOrCreateDatabase(name, mode, factory);
    }
}
