/*
 * Implements the login protocol module that the module framework loads. The framework runs init
 * during the common phase in the main, channel, recoveryModel and triver processes, after the
 * app-info and environment modules. init builds the login info and login operation objects and
 * logs how long each one took, tagged with the process name. The two getters hand back those
 * objects, so they return null until init has run. Both needLogin overloads pass straight through
 * to NeedLoginUtil.
 */
package com.taobao.idlefish.login;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.login.LoginInfo;
import com.taobao.idlefish.protocol.login.LoginOperation;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xframework.util.Log;

import java.util.List;

@FishModule(protocol = "com.taobao.idlefish.protocol.login.PLogin")
public class LoginModule implements PLogin {

    /**
     * Package-private and set only by init; callers reach them through getLoginOperation and
     * getLoginInfo.
     */
    LoginOperation loginOperation;
    LoginInfo loginInfo;

    // Name of the process this code runs in, or null if it is not among the running processes.
    private static String getProcessName1(Application application) {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    @Override
    public LoginOperation getLoginOperation() {
        return loginOperation;
    }

    /**
     * Each construction is timed on its own, so the two log lines show separately how long
     * LoginInfoImp and LoginOperationImp take to build.
     */
    @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.appinfo.PApplicationUtil", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "common", process = {"main", "channel", "recoveryModel", "triver"})
    public void init(Application application) {
        String processName = getProcessName1(application);

        // The cost is the difference of two millisecond wall-clock readings. A processName of null
        // is printed as the text "null".
        long start1 = System.currentTimeMillis();
        loginInfo = new LoginInfoImp();
        Log.e("PLogin", "pinetreexxx+PLogin+" + processName + "==>step1 cost=" + (System.currentTimeMillis() - start1));

        long start2 = System.currentTimeMillis();
        loginOperation = new LoginOperationImp();
        Log.e("PLogin", "pinetreexxx+PLogin+" + processName + "==>step2 cost=" + (System.currentTimeMillis() - start2));
    }

    /**
     * Both overloads leave the decision to NeedLoginUtil, one judging by an Intent and the other
     * by a class.
     */
    @Override
    public boolean needLogin(Intent intent) {
        return NeedLoginUtil.needLogin(intent);
    }

    @Override
    public boolean needLogin(Class<?> cls) {
        return NeedLoginUtil.needLogin(cls);
    }
}
