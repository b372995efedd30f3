/*
 * Pushes the current login state into UTAnalytics, UTABTest, OrangeConfig, AliHaAdapter and
 * PushConfiger. syncUserInfoOnInit runs in the interactive phase, once its listed dependencies
 * such as PLogin and push are ready; updateUserInfo carries no init annotation and also calls
 * PushConfiger.updateUserState; clearUserInfo unbinds push and blanks the account. When a user is
 * logged in, the nick and user id go to each service and the push alias is bound; otherwise the
 * push user is unbound. Any Exception is printed and swallowed, so a failing service cannot abort
 * init or the caller.
 */
package com.taobao.idlefish.init;

import android.app.Application;
import android.content.Context;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ut.abtest.UTABTest;
import com.idlefish.blink.ExecInit;
import com.taobao.android.remoteobject.push.PushConfiger;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.orange.OrangeConfig;
import com.ut.mini.UTAnalytics;

public class UserInfoInitConfig {
    @ExecInit(
            initDepends = {
                    "com.taobao.idlefish.protocol.env.PEnv",
                    "com.taobao.idlefish.protocol.tbs.PTBS",
                    "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                    "com.taobao.idlefish.highavailability.HighAvailability.init",
                    "com.taobao.idlefish.protocol.login.PLogin",
                    "com.taobao.android.remoteobject.push.PushMessageManager.instance"
            },
            phase = "interactive")
    public static void syncUserInfoOnInit(Application application) {
        try {
            // The conditions short-circuit: the login module must exist and have a login operation
            // before isLogin is consulted.
            if (XModuleCenter.moduleForProtocol(PLogin.class) != null && XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation() != null &&
                    XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                Log.v("FishPush", "updateUserState");
                // This call passes a third null argument; updateUserInfo uses the two-argument
                // form.
                UTAnalytics.getInstance().updateUserAccount(
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick(),
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId(),
                        null);
                UTABTest.updateUserAccount(
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick(),
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId());
                OrangeConfig.a().setUserId(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo()
                        .getUserId());
                AliHaAdapter
                        .getInstance()
                        .updateUserNick(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick());
                // Binding the push alias is the last step, after analytics, A/B testing,
                // OrangeConfig and AliHaAdapter are updated.
                PushConfiger.bindAgooAlias();
            } else {
                // Logged out, or the login module unavailable, only unbinds the push user; the
                // analytics accounts are not cleared here.
                PushConfiger.unbindUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same login check as syncUserInfoOnInit, but it also calls PushConfiger.updateUserState and
     * updates push before OrangeConfig and AliHaAdapter.
     */
    public static void updateUserInfo(Application application) {
        try {
            if (XModuleCenter.moduleForProtocol(PLogin.class) != null && XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation() != null &&
                    XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                Log.v("FishPush", "updateUserState");
                UTAnalytics.getInstance().updateUserAccount(
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick(),
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId());
                UTABTest.updateUserAccount(
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick(),
                        XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId());
                PushConfiger.updateUserState();
                PushConfiger.bindAgooAlias();
                OrangeConfig.a().setUserId(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo()
                        .getUserId());
                AliHaAdapter
                        .getInstance()
                        .updateUserNick(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick());
            } else {
                PushConfiger.unbindUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Unbinds the push user, then the alias, then sets empty nick and id in UTABTest and
     * UTAnalytics; OrangeConfig and AliHaAdapter are left as they were.
     */
    public static void clearUserInfo(Context context) {
        try {
            PushConfiger.unbindUser();
            PushConfiger.unbindAgooAlias();
            UTABTest.updateUserAccount("", "");
            UTAnalytics.getInstance().updateUserAccount("", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
