/*
 * Abstract base activity that adds app-wide behavior on top of MonitorActivity. onCreate resolves
 * the launching scheme intent, shows the debug page tag and sets an immersive status bar. On
 * resume it closes login-only pages for logged-out users, then runs initDate at most once.
 * startActivity and startActivityForResult go through the login module, so a target that needs
 * login opens only after a successful login. Component events go to a private
 * XComponentEventCenter, the progress dialog and input manager are created lazily, and font scale
 * is pinned to 1 through getResources.
 */
package com.taobao.idlefish.basecommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.android.xcomponent.event.IComponentEventCenter;
import com.alibaba.android.xcomponent.event.IComponentEventListener;
import com.alibaba.android.xcomponent.event.XComponentEventCenter;
import com.taobao.idlefish.basecommon.R;
import com.taobao.idlefish.basecommon.monitor.ActivityInterface;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.notify.PBus;
import com.taobao.idlefish.protocol.utils.PImmerse;
import com.taobao.idlefish.ui.bar.BarClickInterface;
import com.taobao.idlefish.ui.progress.SafeProgressDialog;
import com.taobao.idlefish.xmc.XModuleCenter;

public abstract class BaseActivity extends MonitorActivity implements IComponentEventCenter, ActivityInterface, BarClickInterface {
    public final static int REQUEST_CODE_LOGIN = 10000;
    /**
     * Set true in onCreate and false in finish, and reported by isRunning.
     */
    private boolean isRunning;
    /**
     * Guards the one-time initDate call in onResume and stays true for the rest of this instance's
     * life.
     */
    private boolean isInitData;
    private SafeProgressDialog progressDialog;
    /**
     * Holds listeners added through registerEvent and delivers sendEvent calls to them; each
     * activity has its own instance.
     */
    private XComponentEventCenter mEventCenter = new XComponentEventCenter();
    /**
     * Cached on the first hideSoftKeyBoard call and dropped in onDestroy.
     */
    private InputMethodManager imm;

    @Override
    public void finish() {
        super.finish();
        isRunning = false;
        // The keyboard is hidden on every finish, including the one from the back bar button and
        // the one from the login check in onResume.
        hideSoftKeyBoard();
    }

    public SafeProgressDialog getProgressDialog() {
        // Created on first use and reused afterwards, so every caller shows and dismisses the same
        // dialog with the loading message.
        if (progressDialog == null) {
            progressDialog = new SafeProgressDialog(this);
            progressDialog.setMessage(getString(R.string.basiccommon_do_loading));
        }
        return progressDialog;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            // Forces fontScale to 1 on every call and writes it back, so the system font size
            // setting never enlarges text; a null configuration is replaced with defaults. Any
            // failure is swallowed and the resources are returned unchanged, with a stack trace
            // printed only in debug builds.
            Configuration config = res.getConfiguration();
            if (config != null) {
                config.fontScale = 1;
            } else {
                config = new Configuration();
                config.setToDefaults();
            }
            res.updateConfiguration(config, res.getDisplayMetrics());
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public void hideSoftKeyBoard() {
        // Nothing happens when no view has focus, because the window token comes from the focused
        // view.
        View view = this.getCurrentFocus();
        if (imm == null) {
            imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        }

        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initDate() {
    }

    public boolean isInitData() {
        return isInitData;
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onBarLeftClick() {
        finish();
    }

    @Override
    public void onBarMoreClick() {
    }

    @Override
    public void onBarRightClick() {
    }

    @Override
    public void onBarRightExtraClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        // The launching intent goes to the router first, before the debug tag and status bar
        // setup.
        XModuleCenter.moduleForProtocol(PRouter.class).parseSchemeIntent(this, getIntent());
        // Reuses the static debug helper from BaseFragmentActivity, which adds a tag only in debug
        // builds with the card type setting on.
        BaseFragmentActivity.showNav(this);
        setImmerseStatusBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imm = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onRequestRefreshUIData(Object data) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a page that needs login closes as soon as the user comes back
        // logged out.
        if (XModuleCenter.moduleForProtocol(PLogin.class).needLogin(this.getClass())) {
            if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                finish();
            }
        }

        // initDate runs only on the first resume of this instance, after the login check.
        if (!isInitData) {
            initDate();
            isInitData = true;
        }
    }

    @Override
    public void registerEvent(String event, IComponentEventListener listener) {
        mEventCenter.registerEvent(event, listener);
    }

    /**
     * 1、在onCreate中运行
     * 2、在onDestory中需要进行反注册
     */
    public final void registerFishBus() {
        XModuleCenter.moduleForProtocol(PBus.class).transact().setActivity(this).register(this);
    }

    public final void requestRefreshUIData() {
        // Passes null as the data.
        requestRefreshUIData(null);
    }

    public final void requestRefreshUIData(final Object data) {
        // Posts to the UI thread so callers on any thread can trigger onRequestRefreshUIData; when
        // already on the UI thread, runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequestRefreshUIData(data);
            }
        });
    }

    @Override
    public void sendEvent(String event, Object args) {
        mEventCenter.sendEvent(event, args);
    }

    public void setImmerseStatusBar() {
        XModuleCenter.moduleForProtocol(PImmerse.class).setImmerseStatusBar(this, true);
    }

    @Override
    public void startActivity(final Intent intent) {
        // If the target needs login, the launch is moved into the login callback and happens only
        // on onSuccess; otherwise it starts at once.
        if (XModuleCenter.moduleForProtocol(PLogin.class).needLogin(intent)) {
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(new LoginCallBack() {
                @Override
                public void onSuccess() {
                    // BaseActivity.super skips this override, so the login check is not repeated
                    // after logging in.
                    BaseActivity.super.startActivity(intent);
                }
            });
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Same login gate as startActivity; the request code is captured for the deferred launch.
        if (XModuleCenter.moduleForProtocol(PLogin.class).needLogin(intent)) {
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(new LoginCallBack() {
                @Override
                public void onSuccess() {
                    BaseActivity.super.startActivityForResult(intent, requestCode);
                }
            });
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void unRegisterEvent(String event, IComponentEventListener listener) {
        mEventCenter.unRegisterEvent(event, listener);
    }

    /**
     * 1、在onDestory中需要进行反注册
     */
    public final void unregisterFishBus() {
        XModuleCenter.moduleForProtocol(PBus.class).transact().unregister(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T viewOf(int id) {
        // The cast is unchecked, so a wrong T fails only where the result is assigned, and an
        // unknown id gives null.
        return (T) findViewById(id);
    }
}
