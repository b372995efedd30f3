/*
 * Abstract base activity with the same login-gated launches, once-only initDate, event center and
 * fixed font scale as BaseActivity, plus static debug helpers that other activities also call.
 * onCreate registers the activity with WebTaskManager, which finish undoes. It also passes a
 * poplayerName query parameter from the launch URI to the poplayer module, optionally sets an
 * immersive status bar and schedules the debug page tag. showMock, showNav and showWeex do nothing
 * outside debug builds and otherwise add a label over the content after a delay. showMock and
 * showWeex find their label by a fixed view id and reuse it.
 */
package com.taobao.idlefish.basecommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.xcomponent.event.IComponentEventCenter;
import com.alibaba.android.xcomponent.event.IComponentEventListener;
import com.alibaba.android.xcomponent.event.XComponentEventCenter;
import com.alibaba.android.xcomponent.view.TagView;
import com.taobao.idlefish.basecommon.R;
import com.taobao.idlefish.basecommon.monitor.ActivityInterface;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.protocol.mock.PMtopMock;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.utils.PImmerse;
import com.taobao.idlefish.protocol.webview.PPoplayer;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.ui.bar.BarClickInterface;
import com.taobao.idlefish.ui.progress.SafeProgressDialog;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

public abstract class BaseFragmentActivity extends MonitorActivity implements IComponentEventCenter, ActivityInterface, BarClickInterface {
    private boolean isRunning;
    private boolean isInitData;
    private SafeProgressDialog progressDialog;
    private XComponentEventCenter mEventCenter = new XComponentEventCenter();
    /**
     * View id of the mock label, used to find an existing label instead of adding a second one.
     */
    private static final int MOCK_ID = 108;
    /**
     * Public view id of the weex label, handled the same way as MOCK_ID.
     */
    public static final int WEEX_ID  = 107;

    /**
     * Static so other activities can apply the same immersive status bar setting.
     */
    public static void setImmerseStatusBar(Activity activity) {
        XModuleCenter.moduleForProtocol(PImmerse.class).setImmerseStatusBar(activity, true);
    }

    public static void showMock(final Activity activity) {
        try {
            // Only in debug builds with the mock module ready; otherwise nothing is scheduled.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug() && XModuleCenter.moduleReady(PMtopMock.class)) {
                XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished during the delay, and then no view is
                        // touched.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        View view = activity.findViewById(MOCK_ID);
                        TextView tagView = null;
                        // A TextView already carrying MOCK_ID is reused, so calling showMock again
                        // only refreshes its text.
                        if (view != null && view instanceof TextView) {
                            tagView = (TextView) view;
                        } else {
                            tagView = new TextView(activity);
                            tagView.setTextColor(0xc000ff00);
                            tagView.setTextSize(16);
                            tagView.setId(MOCK_ID);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            // Places the label 100 pixels below the status bar height and 30
                            // pixels from the left.
                            params.topMargin = XModuleCenter.moduleForProtocol(PImmerse.class).getImmerseStatusBarHeight(tagView.getContext());
                            params.topMargin += 100;
                            params.leftMargin = 30;
                            activity.addContentView(tagView, params);
                        }

                        boolean isMock = XModuleCenter.moduleForProtocol(PMtopMock.class).isEnableMock();
                        boolean isUseAssetMockFirst = XModuleCenter.moduleForProtocol(PMtopMock.class).isUseAssetMockFirst();
                        // The text joins the labels of both flags, so it is empty when both are
                        // off, leaving the label attached but blank.
                        tagView.setText((isMock ? "mock..." : "") + (isUseAssetMockFirst ? "优先加载asset的mock数据" : ""));
                    }
                }, 500);
            }
        } catch (Throwable e) {
            // This catch only covers scheduling; an exception inside the posted Runnable is thrown
            // later and is not caught here.
            e.printStackTrace();
        }
    }

    public static void showNav(final Activity activity) {
        try {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                // The tag is shown only in debug builds when the settings object exists and its
                // card type switch is on.
                if (XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO() != null
                    && XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO().isShowCardType()) {
                    // The label reads class name, then router host, then the extra host when it is
                    // not null; with host item and no extra host it reads the class name followed
                    // by ":item".
                    final String url = activity.getClass().getName();
                    final String host = XModuleCenter.moduleForProtocol(PRouter.class).getHost(activity);
                    final String typeKey = XModuleCenter.moduleForProtocol(PRouter.class).getExtraHost(host);
                    Boolean show = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO().isShowCardType();
                    if (show == null || show == true) {
                        if (!XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                            return;
                        }
                        // Posted to the main looper 3000 ms after this call.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                // A new TagView without an id is added on each call, so calling
                                // showNav twice on one activity shows two tags.
                                TagView tagView = new TagView(activity);
                                tagView.setText(url + ":" + host + (typeKey != null ? (":" + typeKey) : ""));
                                tagView.setTextColor(0x88ff4444);
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                params.topMargin = XModuleCenter.moduleForProtocol(PImmerse.class).getImmerseStatusBarHeight(tagView.getContext());
                                activity.addContentView(tagView, params);
                            }
                        }, 3000);
                    }
                }
            }
        } catch (Throwable e) {
            // A failure while reading settings or router data only prints a stack trace, and the
            // caller's onCreate goes on.
            e.printStackTrace();
        }
    }

    public static void showWeex(final Activity activity, final boolean disableWeex) {
        try {
            // Gated on the same condition as showMock: debug build and mock module ready.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug() && XModuleCenter.moduleReady(PMtopMock.class)) {
                XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        View view = activity.findViewById(WEEX_ID);
                        TextView tagView = null;
                        if (view != null && view instanceof TextView) {
                            tagView = (TextView) view;
                        } else {
                            tagView = new TextView(activity);
                            tagView.setTextColor(0xc000ff00);
                            tagView.setTextSize(16);
                            tagView.setId(WEEX_ID);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.topMargin = XModuleCenter.moduleForProtocol(PImmerse.class).getImmerseStatusBarHeight(tagView.getContext());
                            params.topMargin += 100;
                            params.leftMargin = 30;
                            activity.addContentView(tagView, params);
                        }

                        // A single space blanks the reused label when weex is enabled; disableWeex
                        // true shows the disabled notice.
                        if (!disableWeex) {
                            tagView.setText(" ");
                        } else {
                            tagView.setText("disable weex");
                        }
                    }
                }, 500);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * These private helpers let the login callbacks below reach the superclass launch methods and
     * so skip this class's login check.
     */
    private void toStartActivity(Intent intent) {
        super.startActivity(intent);
    }

    private void toStartActivity(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Subclasses return false to keep onCreate from setting the immersive status bar.
     */
    public boolean enbaleImmerse(){
        return true;
    }

    @Override
    public void finish() {
        // Removed from WebTaskManager before finishing, matching the addActivity call in onCreate.
        WebTaskManager.getInstance().removeActivity(this);
        super.finish();
        isRunning = false;
    }

    protected Activity getActivity() {
        return this;
    }

    public SafeProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new SafeProgressDialog(this);
            progressDialog.setMessage(getString(R.string.basiccommon_do_loading));
        }
        return progressDialog;
    }

    @Override
    public Resources getResources() {
        // Same font-scale pinning as BaseActivity: fontScale is set to 1 on each call, and an
        // error leaves the resources unchanged.
        Resources res = super.getResources();
        try {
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

    @Override
    public void initDate() {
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
        // Registered right after super.onCreate, before the intent handling below.
        WebTaskManager.getInstance().addActivity(this);
        isRunning = true;
        try {
            Intent intent = getIntent();
            // Intent data is null when the activity is started without a URI, and then no poplayer
            // broadcast is sent.
            Uri uri = intent.getData();
            if (uri != null) {
                String poplayerName = uri.getQueryParameter("poplayerName");
                if (!StringUtil.isEmpty(poplayerName)) {
                    String action = "poplayer://" + poplayerName;
                    XModuleCenter.moduleForProtocol(PPoplayer.class).sendBroadcastToPoplayer(this, action);
                }
            }
        } catch (Exception e) {
            // Uri.getQueryParameter throws for opaque URIs such as mailto:, and that exception is
            // swallowed here so onCreate goes on.
            e.printStackTrace();
        }
        if(enbaleImmerse()){
            setImmerseStatusBar(this);
        }
        // The debug tag is scheduled last, after the status bar setup.
        showNav(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a login-only page finishes when the user returns logged out.
        if (XModuleCenter.moduleForProtocol(PLogin.class).needLogin(this.getClass())) {
            if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                finish();
            }
        }

        // initDate runs only on the first resume of this instance.
        if (!isInitData) {
            initDate();
            isInitData = true;
        }
    }

    @Override
    public void registerEvent(String event, IComponentEventListener listener) {
        mEventCenter.registerEvent(event, listener);
    }

    @Override
    public void sendEvent(String event, Object args) {
        mEventCenter.sendEvent(event, args);
    }

    @Override
    public void startActivity(final Intent intent) {
        // Targets that need login are launched only from the login callback's onSuccess; other
        // intents start immediately.
        if (XModuleCenter.moduleForProtocol(PLogin.class).needLogin(intent)) {
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(new LoginCallBack() {
                @Override
                public void onSuccess() {
                    BaseFragmentActivity.this.toStartActivity(intent);
                }
            });
        } else {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        // Same gate for result launches; the request code is captured for the deferred call.
        if (XModuleCenter.moduleForProtocol(PLogin.class).needLogin(intent)) {
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().login(new LoginCallBack() {
                @Override
                public void onSuccess() {
                    BaseFragmentActivity.this.toStartActivity(intent, requestCode);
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
}
