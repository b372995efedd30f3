/*
 * Opens and hands out two SQLCipher-encrypted databases: an app-wide app.db holding the tables in
 * mainDaos, and a per-user database holding the tables in sessionDaos, named from the user id.
 * init loads the native library, builds both table lists, registers this object for FWEvent
 * handlers and posts the app.db open to JDbUtil, so appDb() returns null until that task has run.
 * The user database is opened later, by setUserDb() or by the user-change event; both record the
 * id in userId and call switchUserDb. switchUserDb closes the previous user database and announces
 * the change with a before event and an after event. Both databases use version 12 and the key
 * from getEncryptKey.
 */
package com.taobao.idlefish.storage.datacenter;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.event.EventIntent;
import com.taobao.idlefish.event.ThreadBus;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.event.fw.FWEventAnnotation;
import com.taobao.idlefish.orm.db.JDbUtil;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.storage.datacenter.bean.PGroupInfo;
import com.taobao.idlefish.storage.datacenter.bean.PItemInfo;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;
import com.taobao.idlefish.storage.datacenter.bean.PPageInfo;
import com.taobao.idlefish.storage.datacenter.bean.PPageTargetInfo;
import com.taobao.idlefish.storage.datacenter.bean.PPondInfo;
import com.taobao.idlefish.storage.datacenter.bean.PRegionInfo;
import com.taobao.idlefish.storage.datacenter.bean.PSessionInfo;
import com.taobao.idlefish.storage.datacenter.bean.PSessionMessageNotice;
import com.taobao.idlefish.storage.datacenter.bean.PSessionNoticeProfile;
import com.taobao.idlefish.storage.datacenter.bean.PUserInfo;
import com.taobao.idlefish.storage.datacenter.bean.guide.DefaultDataContainerImpl;
import com.taobao.idlefish.storage.fishkv.storage.DeviceKVTable;
import com.taobao.idlefish.storage.fishkv.storage.UserKVTable;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

@FishModule(protocol = "com.taobao.idlefish.storage.datacenter.PDataCenter")
public class DataCenterModule implements PDataCenter {

    /**
     * Key looked up in the security component's static data store to get the database password.
     */
    private static final String encryptKeyName = "database_encrypt";

    /**
     * Database of the current user: null until the first switch, then replaced on each switch
     * after the old one is closed.
     */
    private JEncryptedDB userDb;
    private JEncryptedDB appDb;

    /**
     * Table definitions passed to app.db; initDaos must fill this before the posted open task
     * reads it.
     */
    private List<JEncryptedTableDao> mainDaos;
    /**
     * Table definitions passed to every user database that switchUserDb opens.
     */
    private List<JEncryptedTableDao> sessionDaos;

    /**
     * Id of the user whose database was last selected: -1 after init and before any switch, and 0
     * when setUserDb found no logged-in user.
     */
    private long userId;

    /**
     * Builds both table lists, timing each add and logging its cost as a numbered step under the
     * perftrace tag; the order of the adds is the order in which the lists reach JEncryptedDB.
     */
    private void initDaos(Application application){

        //main
        mainDaos = new ArrayList<>();

        // May be null when no running process matches this pid; it is used only in log text.
        String processName = getProcessName(application);

        long tStart = System.currentTimeMillis();
        mainDaos.add(PUserInfo.sDao);
        long tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-1 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(PPondInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-2 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(PItemInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-3 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(PGroupInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-4 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(DefaultDataContainerImpl.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-5 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(DeviceKVTable.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-6 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(PPageInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-7 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        mainDaos.add(PPageTargetInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-8 cost="+(tEnd-tStart));

        //session
        tStart = System.currentTimeMillis();
        sessionDaos = new ArrayList<>();
        sessionDaos.add(PRegionInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-9 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        sessionDaos.add(PSessionInfo.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-10 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        sessionDaos.add(PMessage.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-11 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        sessionDaos.add(PSessionMessageNotice.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-12 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        sessionDaos.add(UserKVTable.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-13 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        sessionDaos.add(PSessionNoticeProfile.sDao);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3-14 cost="+(tEnd-tStart));
    }

    /**
     * Declared to run in the main, channel and triver processes after PLogin and PTBS. The order
     * inside matters: initDaos must fill mainDaos before postInitTask's task reads it.
     */
    @ModuleInit(process = {"main", "channel", "triver"}, initDepends = {"com.taobao.idlefish.protocol.login.PLogin", "com.taobao.idlefish.protocol.tbs.PTBS"},phase = "common")
    public void init(Application application) {
        long tStart,tEnd;
        // -1 marks that no user database has been chosen yet; setUserDb treats it like 0 when
        // deciding whether a logout should switch.
        userId = -1;
        String processName = getProcessName(application);
        tStart = System.currentTimeMillis();
        try {
            SQLiteDatabase.loadLibs(application);
            tEnd = System.currentTimeMillis();
            Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step1 cost="+(tEnd-tStart));
            tStart = System.currentTimeMillis();
        } catch (Throwable e) {
            // Retries the native library load once; if it fails again, the error goes to the PTBS
            // error log and init carries on.
            try{
                SQLiteDatabase.loadLibs(application);
                tEnd = System.currentTimeMillis();
                Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step2 cost="+(tEnd-tStart));
                tStart = System.currentTimeMillis();
            }catch (Throwable  E){
               XModuleCenter.moduleForProtocol(PTBS.class).errorLog("SQLiteDatabase","loadLibs error:"+E.toString());
            }
        }

        initDaos(application);
        // If both loads failed, tStart was never reset, so this step3 cost also includes the
        // failed load attempts.
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step3 cost="+(tEnd-tStart));
        tStart = System.currentTimeMillis();
        // Registers the annotated handlers, such as onUserChangeBefore, to receive events.
        FWEvent.register(this);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step4 cost="+(tEnd-tStart));

        tStart = System.currentTimeMillis();
        postInitTask(application);
        tEnd = System.currentTimeMillis();
        Log.i("PDataCenter","perftrace+PDataCenter+"+processName+"==>step5 cost="+(tEnd-tStart));


    }

    private void postInitTask(final Application application) {

        // The open runs through JDbUtil.post instead of inline, so init returns without waiting
        // for app.db.
        JDbUtil.post(new Runnable() {
            @Override
            public void run() {
                // open the app-wide encrypted database off the calling thread
                appDb = new JEncryptedDB(application, "app.db", 12, mainDaos, getEncryptKey());
            }
        });
    }

    /**
     * The before event goes out while the old database is still open; the changed event carries
     * the new id and the new database. The parameter shadows the field; both callers pass the
     * value they have just stored in it.
     */
    private void switchUserDb(long userId) {
        FWEvent.sendEvent(this, FWEventActionKey.FWAction_User_Db_Change_Before);
        // close the previous user's database
        if (userDb != null) {
            userDb.close();
        }
        long tStart = System.currentTimeMillis();
        // The open is timed, and the duration is committed to PTBS as the event
        // message_data_new_encrypt_db_time.
        userDb = new JEncryptedDB(XModuleCenter.getApplication(), JDbUtil.userDbName(userId),
                12, sessionDaos, getEncryptKey());
        long costTime = System.currentTimeMillis()-tStart;
        Log.e("MessageData","do new JEncryptedDB costTime"+costTime);
        Map<String,String> extraInfo = new HashMap<>(1);
        extraInfo.put("costTime",String.valueOf(costTime));
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("message_data_new_encrypt_db_time",extraInfo);

        FWEvent.sendEvent(this, FWEventActionKey.FWAction_User_Db_Changed, userId, userDb);
    }

    /**
     * Scans the running app processes for the one whose pid equals this process's pid and returns
     * its name, or null when none matches.
     */
    private static String getProcessName(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Returns the value stored under encryptKeyName, or an empty string when the security manager
     * or its data store is unavailable or the stored value is empty.
     */
    private String getEncryptKey() {
        String encryptKey = "";
        SecurityGuardManager manager = SecurityGuardManager.getInstance(XModuleCenter.getApplication());
        if (manager != null) {
            final IStaticDataStoreComponent asyncInterface = manager.getStaticDataStoreComp();
            if (asyncInterface != null) {
                encryptKey = asyncInterface.getExtraData(encryptKeyName);
                if (!TextUtils.isEmpty(encryptKey)) {
                    return encryptKey;
                }
            }
        }
        return "";
    }

    @Override
    public JEncryptedDB userDb() {
        return userDb;
    }

    /**
     * True only when the given id equals the id last selected by setUserDb or by the user-change
     * event, or equals -1 before any selection.
     */
    @Override
    public boolean checkUserDb(long userId) {
        if (this.userId == userId) {
            return true;
        }
        return false;
    }

    @Override
    public void setUserDb() {
        // A null login id is treated as 0, meaning no logged-in user.
        Long loginUserId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserIdByLong();
        if (loginUserId == null) {
            loginUserId = 0L;
        }

        if (this.userId == loginUserId) {
            return;
        }

        // Once a real user (not -1 or 0) is selected, a login id of 0 keeps that user's database
        // open instead of switching. Example: with userId 123 and no login, the id becomes 0 and
        // the method returns, keeping 123's database; with userId -1 and login 0, it stores 0 and
        // opens the database for user 0.
        if (this.userId != -1 && this.userId != 0) {
            if(loginUserId == 0){
                return;
            }
        }
        this.userId = loginUserId;

        long tStart = System.currentTimeMillis();
        // The total switch time, events included, is committed as
        // message_data_change_user_db_time.
        switchUserDb(userId);
        long costTime = System.currentTimeMillis()-tStart;
        Log.e("MessageData","do new doChangeUserDb costTime"+costTime);
        Map<String,String> extraInfo = new HashMap<>(1);
        extraInfo.put("costTime",String.valueOf(costTime));
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("message_data_change_user_db_time",extraInfo);
    }

    @Override
    public JEncryptedDB appDb() {
        return appDb;
    }

    @Override
    public void clearDataBase() {
    }


    /**
     * Handles the user-change event on the Db thread; the event's first Long argument is the new
     * user id. Unlike setUserDb, a change to 0 here does switch databases.
     */
    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_UserChange, priority = Integer.MAX_VALUE, thread = ThreadBus.Db)
    public void onUserChangeBefore(EventIntent eventIntent) {
        Long userId = eventIntent.getFirst(Long.class);
        if (this.userId == userId) {
            return;
        }

        this.userId = userId;
        switchUserDb(userId);
    }

}
