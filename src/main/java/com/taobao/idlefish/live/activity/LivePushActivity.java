/*
 * Hosts the screen where a logged-in user starts and runs a live broadcast. Two static init
 * entries configure the live runtime with the app key, the environment and a login adapter; a
 * speed-up switch decides whether this happens at startup or when idle. On create, the activity
 * checks audio, camera and storage permissions, and only once all three are held does it build the
 * push center, put its view in the video container and attach state and click listeners. Pages
 * asked for by the live view, a local broadcast or the add-goods button open in an in-page WebView
 * popup, whose script bridge can hand back chosen items or close it.
 */
package com.taobao.idlefish.live.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.blink.ExecInit;
import com.idlefish.router.Router;
import com.taobao.idlefish.annotation.NeedLogin;
import com.taobao.idlefish.basecommon.activity.BaseActivity;
import com.taobao.idlefish.protocol.api.annotations.ApiConfig;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.image.IImageLoaderBuilder;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.protocol.image.RoundCornerdConfig;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.net.IApiCallback;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.net.ResponseParameter;
import com.taobao.idlefish.protocol.net.api.ApiProtocol;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.protocol.tbs.PageUt;
import com.taobao.idlefish.ui.util.FishToast;
import com.taobao.idlefish.xframework.util.Nav;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xframework.util.lazyinit.LazyInitMonitor;
import com.taobao.idlefish.xframework.util.lazyinit.flink.FlinkInitializer;
import com.taobao.idlefish.xframework.util.lazyinit.flink.FlinkInitializer.FlinkTask;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.taolive.pushsdk.core.ILoginAdapter;
import com.taobao.taolive.pushsdk.core.TBLiveRuntime;
import com.taobao.tblive_common.utils.SystemUtils;
import com.taobao.tblive_opensdk.TBLivePushCenter;
import com.taobao.tblive_opensdk.common.InteractiveCardCallback;
import com.taobao.tblive_opensdk.liveframework.adapter.AliLiveAdapters;
import com.taobao.tblive_opensdk.liveframework.adapter.IImageAdapter;
import com.taobao.tblive_opensdk.liveframework.adapter.uikit.PushRoundCornerdConfig;
import com.taobao.tblive_opensdk.util.AppUtils;
import com.taobao.tixel.api.stage.compat.CompositionClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@NeedLogin
@PageUt(pageName = "OpenLive", spmb = "13331325")
@Router(host = "xyopenlive")
public class LivePushActivity extends BaseActivity implements InteractiveCardCallback {
    private FrameLayout mCoverContainer;
    /**
     * Read from the launching intent in onCreate, so they may be null; an empty mFishPoolId makes
     * updateLiveSource report sourceFrom "normal", otherwise "yutang".
     */
    String mFishPoolId;
    String mFishPoolName;
    /**
     * Built together with the field, so onCreate registers and onDestroy unregisters the same
     * instance.
     */
    private final BroadcastReceiver mReceiver = new OpenUrlReceiver(this);
    /**
     * Holds the latest list from addItems; each call replaces the whole list rather than appending
     * to it.
     */
    private List<String> mSelectItems = new LinkedList();
    /**
     * Null until setupPushLiveView runs, which happens only after all three permissions are
     * granted.
     */
    TBLivePushCenter mTBLivePushCenter;
    /**
     * Hash code followed by creation time in millis, e.g. hash 12345 at time 1000 gives
     * "123451000"; logged when the live source report succeeds.
     */
    public String mUnique;
    private FrameLayout mVideoContainer;
    private FrameLayout mWeexContainer;
    /**
     * Created once in onCreate. The popup is shown by attaching this view to mWeexContainer and
     * hidden by detaching it, so getParent tells whether the popup is up.
     */
    private WeexView mWeexView;

    /**
     * Copies margin, radius and target size unchanged and maps the corner type by matching name.
     * Any unmatched type, null included, falls back to ALL, and null input returns null.
     */
    public static RoundCornerdConfig ImageConfigConvert(PushRoundCornerdConfig pushRoundCornerdConfig) {
        if (pushRoundCornerdConfig == null) {
            return null;
        }
        RoundCornerdConfig roundCornerdConfig = new RoundCornerdConfig();
        roundCornerdConfig.mMargin = pushRoundCornerdConfig.mMargin;
        roundCornerdConfig.mRadius = pushRoundCornerdConfig.mRadius;
        roundCornerdConfig.mTargetViewHeight = pushRoundCornerdConfig.mTargetViewHeight;
        roundCornerdConfig.mTargetViewWidth = pushRoundCornerdConfig.mTargetViewWidth;
        if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.BOTTOM) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.BOTTOM;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.BOTTOM_Left) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.BOTTOM_Left;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.BOTTOM_RIGHT) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.BOTTOM_RIGHT;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.LEFT) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.LEFT;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.RIGHT) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.RIGHT;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.TOP) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.TOP;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.TOP_Left) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.TOP_Left;
        } else if (pushRoundCornerdConfig.mCornerType == PushRoundCornerdConfig.CornerType.TOP_RIGHT) {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.TOP_RIGHT;
        } else {
            roundCornerdConfig.mCornerType = RoundCornerdConfig.CornerType.ALL;
        }
        return roundCornerdConfig;
    }

    String getRenderUrl(String url) {
        String renderUrl;
        Uri uri = Uri.parse(url);
        String wxTpl = uri.getQueryParameter("_wx_tpl");
        String whWeex = uri.getQueryParameter("wh_weex");
        if (!TextUtils.isEmpty(wxTpl)) {
            renderUrl = wxTpl;
        } else if ("true".equals(whWeex)) {
            renderUrl = url;
        } else {
            renderUrl = "";
        }
        try {
            if (StringUtil.isEmpty(Uri.parse(renderUrl).getScheme())) {
                return "https:" + renderUrl;
            }
            return renderUrl;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return renderUrl;
        }
    }

    /**
     * Strips the first matching environment host prefix (secure or plain, staging or release),
     * then prepends the release host only when the API env is Release, and the staging host
     * otherwise. A bare path such as SELECT_ITEMS_PATH has nothing stripped and just gains the
     * host.
     */
    String getWeexUrl(String url) {
        String path = url.replaceFirst("^https://market.staging.example", "").replaceFirst("^http://market.staging.example", "").replaceFirst("^https://market.example", "").replaceFirst("^http://market.example", "");
        return XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class) == ApiEnv.Release ? "https://market.example" + path : "https://market.staging.example" + path;
    }

    /**
     * Startup-phase entry. It runs initInternal only when the PIFSpeed switch does not defer live
     * set-up to idle, so for a given switch value only one of initEnv and initEnvIdle acts.
     */
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity", "com.taobao.idlefish.protocol.net.PApiContext"}, phase = "interactive")
    public static void initEnv(Application application) {
        if (!XModuleCenter.moduleForProtocol(PIFSpeed.class).initLiveEnvIdle()) {
            initInternal(application);
        }
    }

    /**
     * Idle-phase counterpart, acting only when the switch defers set-up. When the switch is on,
     * attachBaseContext also hands this method to LazyInitMonitor, so opening the activity
     * triggers it too.
     */
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity", "com.taobao.idlefish.protocol.net.PApiContext"}, phase = "idle")
    public static void initEnvIdle(Application application) {
        if (XModuleCenter.moduleForProtocol(PIFSpeed.class).initLiveEnvIdle()) {
            initInternal(application);
        }
    }

    /**
     * Stores the application and debug flag first, because onCreate and onDestroy read
     * SystemUtils.sApplication. It then maps the API environment to a code, sets the app key and
     * gives the live runtime that key and a LoginAdapter. The cost of each step is logged. Any
     * Throwable is rethrown as a RuntimeException in debug builds and swallowed otherwise, which
     * leaves the remaining steps undone.
     */
    private static void initInternal(Application application) {
        long step1Start = System.currentTimeMillis();
        long totalStart = SystemClock.uptimeMillis();
        try {
            SystemUtils.sApplication = application;
            SystemUtils.sIsApkDebug = XModuleCenter.isDebug();
            Log.i("LivePushActivity", "perfdev+LivePushActivity ==>step1 cost=" + (System.currentTimeMillis() - step1Start));
            long step2Start = System.currentTimeMillis();
            String appKey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
            ApiEnv apiEnv = XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class);
            Log.i("LivePushActivity", "perfdev+LivePushActivity ==>step2 cost=" + (System.currentTimeMillis() - step2Start));
            long step3Start = System.currentTimeMillis();
            // Environment code passed on: Daily gives 2, PreRelease gives 1, and Release or any
            // other value gives 0.
            if (apiEnv == ApiEnv.Daily) {
                AppUtils.iG(2);
            } else if (apiEnv == ApiEnv.PreRelease) {
                AppUtils.iG(1);
            } else {
                AppUtils.iG(0);
            }
            Log.i("LivePushActivity", "perfdev+LivePushActivity ==>step3 cost=" + (System.currentTimeMillis() - step3Start));
            long step4Start = System.currentTimeMillis();
            AppUtils.setAppkey(appKey);
            Log.i("LivePushActivity", "perfdev+LivePushActivity ==>step4 cost=" + (System.currentTimeMillis() - step4Start));
            long step5Start = System.currentTimeMillis();
            TBLiveRuntime.a().jN(AppUtils.APPKEY);
            Log.i("LivePushActivity", "perfdev+LivePushActivity ==>step5 cost=" + (System.currentTimeMillis() - step5Start));
            long step6Start = System.currentTimeMillis();
            TBLiveRuntime.a().a(new LoginAdapter());
            Log.i("LivePushActivity", "perfdev+LivePushActivity ==>step6 cost=" + (System.currentTimeMillis() - step6Start));
        } catch (Throwable t) {
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(t);
            }
        }
        // The total uses uptimeMillis while the steps use currentTimeMillis; the total is logged
        // even after a swallowed failure.
        Log.i("LivePushActivity", "perfdev+LivePushActivity ==>total cost=" + (SystemClock.uptimeMillis() - totalStart));
    }

    public static void printLog(String message) {
        Log.e("devlog>>>", message);
    }

    /**
     * Reads mTBLivePushCenter, so it is called only at the end of setupPushLiveView, after the
     * push center exists.
     */
    private void registerClickListeners() {
        this.mTBLivePushCenter.a(new AddGoodsClick(this));
        this.mTBLivePushCenter.c(new ShareClick(this));
        this.mTBLivePushCenter.d(new CloseClick(this));
        this.mTBLivePushCenter.e(new PopupOpener(this));
    }

    /**
     * Asks only for permissions not yet granted. With none missing,
     * setup runs at once. Otherwise the answer arrives in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ArrayList missing = new ArrayList();
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.RECORD_AUDIO");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.CAMERA");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            missing.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        String[] permissions = (String[]) missing.toArray(new String[0]);
        if (permissions.length > 0) {
            // The request code 0 is not checked on return; onRequestPermissionsResult simply
            // rechecks all three permissions.
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            setupPushLiveView();
        }
    }

    /**
     * Reached from requestPermission or onRequestPermissionsResult once every permission is held.
     * Builds and sets up the push center and fills the video container with its view, then
     * attaches the state watcher and click listeners. Relies on mVideoContainer, which onCreate
     * assigns before calling requestPermission.
     */
    private void setupPushLiveView() {
        this.mTBLivePushCenter = new TBLivePushCenter(this);
        this.mTBLivePushCenter.setup();
        this.mVideoContainer.addView(this.mTBLivePushCenter.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.mTBLivePushCenter.a(new LiveStateWatcher(this));
        registerClickListeners();
    }

    /**
     * Touches outside do not close the dialog, so one of the three buttons must be chosen.
     */
    void showEndLiveDialog() {
        Builder builder = new Builder(this);
        // Neutral only dismisses; positive stops a running live or closes the page when none runs;
        // negative leaves the page without stopping the live.
        builder.setNeutralButton("取消", new EndLiveCancelClick(this));
        builder.setPositiveButton("终止直播", new EndLiveStopClick(this));
        builder.setNegativeButton("暂时退出", new EndLiveLeaveClick(this));
        builder.setTitle("再次提醒");
        builder.setMessage("终止直播后必须重新创建新的直播，是否确认【终止直播】");
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Empty URLs are ignored. The popup view is attached full-size only when detached, so repeated
     * calls reuse it and just load the new page with its args appended.
     */
    private void showWeexPopup(String url, RenderArgs renderArgs) {
        if (!TextUtils.isEmpty(url) && this.mWeexView != null) {
            if (this.mWeexView.getParent() == null) {
                this.mWeexContainer.addView(this.mWeexView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            this.mWeexView.loadUrl(url, renderArgs, new PopupLoadListener(this));
        }
    }

    /**
     * Wraps a parameter map as RenderArgs; withParams later drops entries with null values, so a
     * missing fishPoolName adds no query parameter.
     */
    void showWeexPopup(String url, Map<String, Object> map) {
        RenderArgs renderArgs = new RenderArgs();
        renderArgs.opts = map;
        showWeexPopup(url, renderArgs);
    }

    /**
     * Reports where a started live came from. With fishPoolId "42" it sends sourceFrom "yutang"
     * and sourceId "42"; with no id it sends "normal" and an empty sourceId. Nulls become empty
     * strings before sending, and LiveSourceCallback only logs the outcome.
     */
    void updateLiveSource() {
        String liveId = this.mTBLivePushCenter.getLiveId();
        Req req = new Req();
        req.liveId = StringUtil.emptyIfNull(liveId);
        req.sourceFrom = TextUtils.isEmpty(this.mFishPoolId) ? "normal" : "yutang";
        req.sourceId = StringUtil.emptyIfNull(this.mFishPoolId);
        XModuleCenter.moduleForProtocol(PApiContext.class).send(req, new LiveSourceCallback(this));
    }

    /**
     * Does nothing before the push center exists or when the list is null. Otherwise it replaces
     * mSelectItems, passes them on as an array, closes the popup and shows the count. An empty
     * list still clears the selection, passes an empty array and toasts zero.
     */
    public void addItems(List<String> list) {
        if (this.mTBLivePushCenter != null && list != null) {
            this.mSelectItems.clear();
            this.mSelectItems.addAll(list);
            String[] items = new String[this.mSelectItems.size()];
            this.mTBLivePushCenter.s(this.mSelectItems.toArray(items));
            hideWeexPopup();
            FishToast.show(this, "您已成功添加" + this.mSelectItems.size() + "个宝贝到直播间");
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // when live env init is deferred to idle, schedule initEnvIdle lazily
        if (XModuleCenter.moduleForProtocol(PIFSpeed.class).initLiveEnvIdle()) {
            LazyInitMonitor.with(new FlinkInitializer(new FlinkTask[]{new FlinkTask(getClass(), "initEnvIdle")})).run();
        }
        super.attachBaseContext(context);
    }

    /**
     * Detaches the popup but keeps its WebView and page, so the next showWeexPopup reattaches the
     * same view; a call while already hidden does nothing.
     */
    public void hideWeexPopup() {
        if (this.mWeexView != null && this.mWeexView.getParent() != null) {
            this.mWeexContainer.removeView(this.mWeexView);
        }
    }

    /**
     * Answers only for CompositionClient, returning the object from the push center; any other
     * class gives null whatever obj is. Expects the push center to be built when CompositionClient
     * is asked for.
     */
    public <T> T locate(Object obj, Class<T> cls) {
        if (CompositionClient.class == cls) {
            return (T) this.mTBLivePushCenter.a();
        }
        return null;
    }

    /**
     * While the popup is shown, results go to it; otherwise they go to the push center once it is
     * built.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mWeexView != null && this.mWeexView.userActive()) {
            this.mWeexView.onActivityResult(requestCode, resultCode, data);
        } else if (this.mTBLivePushCenter != null) {
            this.mTBLivePushCenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * While the popup is shown, back first steps back inside its page and hides the popup only
     * when there is no page history. Otherwise the push center handles back first, and the
     * activity closes only if it declines.
     */
    @Override
    public void onBackPressed() {
        if (this.mWeexView.userActive()) {
            if (!this.mWeexView.onBackPressed()) {
                hideWeexPopup();
            }
        } else {
            boolean handled = false;
            if (this.mTBLivePushCenter != null) {
                handled = this.mTBLivePushCenter.onBackPressed();
            }
            if (!handled) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        this.mUnique = hashCode() + "" + System.currentTimeMillis();
        // Window features must be requested before any content is added, hence before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        setContentView(2130969646);
        this.mVideoContainer = (FrameLayout) findViewById(2131756462);
        this.mWeexContainer = (FrameLayout) findViewById(2131758092);
        this.mCoverContainer = (FrameLayout) findViewById(2131758093);
        this.mWeexView = new WeexView(this);
        this.mFishPoolId = Nav.getQueryParameter(getIntent(), "fishPoolId");
        this.mFishPoolName = Nav.getQueryParameter(getIntent(), "fishPoolName");
        // The image adapter is registered before requestPermission can build the push center, so
        // live images load through the app's image loader.
        AliLiveAdapters.a(new ImageAdapter(this));
        // Builds the push center right away when all permissions are already held; otherwise it
        // waits for the permission answer.
        requestPermission();
        // Uses the application stored by initInternal, so live env set-up has to have run before
        // this activity is created.
        LocalBroadcastManager.getInstance(SystemUtils.sApplication).registerReceiver(this.mReceiver, new IntentFilter("com.taobao.taolive.ui.default"));
    }

    /**
     * Frees the WebView first; the receiver is unregistered from the same application-wide manager
     * it was registered with.
     */
    @Override
    public void onDestroy() {
        if (this.mWeexView != null) {
            this.mWeexView.destroy();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(SystemUtils.sApplication).unregisterReceiver(this.mReceiver);
    }

    /**
     * Forwards straight to the push center, relying on setup having finished.
     */
    public void onInfoCardClick(String cardInfo) {
        this.mTBLivePushCenter.onInfoCardClick(cardInfo);
    }

    public void onInteractiveCardClick(String cardInfo) {
        this.mTBLivePushCenter.onInteractiveCardClick(cardInfo);
    }

    /**
     * Rechecks all three permissions whatever was asked or returned. If all are granted, the push
     * view is built. Anything else shows a dialog that ignores outside touches, and both of its
     * buttons end the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            setupPushLiveView();
            return;
        }
        Builder builder = new Builder(this);
        builder.setPositiveButton("应用授权", new PermissionSettingsClick(this));
        builder.setNegativeButton("关闭页面", new PermissionCloseClick(this));
        builder.setTitle("授权确认");
        builder.setMessage("创建直播需要您授予闲鱼使用设备权限");
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * 直播SDK取当前主播的登录信息
     */
    static final class LoginAdapter implements ILoginAdapter {

        @Override
        public boolean isLogin() {
            // Each call asks the login module afresh, so the answers follow the current login
            // state.
            return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin();
        }

        @Override
        public String getUserId() {
            return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId();
        }

        @Override
        public String getNick() {
            return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick();
        }
    }

    /**
     * 直播界面要求打开一个页面（extra "url"）：在弹层里打开，带上鱼塘信息
     */
    static final class OpenUrlReceiver extends BroadcastReceiver {

        private final LivePushActivity activity;

        OpenUrlReceiver(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("fishPoolId", activity.mFishPoolId);
            params.put("fishPoolName", activity.mFishPoolName);
            activity.showWeexPopup(activity.getRenderUrl(activity.getWeexUrl(url)), params);
        }
    }

    /**
     * 直播SDK的图片交给应用的图片库加载，圆角配置按ImageConfigConvert转换
     */
    static final class ImageAdapter implements IImageAdapter {

        private final LivePushActivity activity;

        ImageAdapter(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void loadImage(String url, ImageView view, PushRoundCornerdConfig config) {
            IImageLoaderBuilder builder = XModuleCenter.moduleForProtocol(PImageLoader.class).<String>with(activity).source(url);
            // Without a corner config the image loads unrounded.
            if (config != null) {
                builder.roundCornered(LivePushActivity.ImageConfigConvert(config));
            }
            builder.into(view);
        }
    }

    /**
     * 直播来源上报的结果
     */
    static final class LiveSourceCallback extends IApiCallback<ResponseParameter> {

        private final LivePushActivity activity;

        LiveSourceCallback(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(ResponseParameter response) {
            LivePushActivity.printLog("updateLiveSource success, live=" + activity.mUnique);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            LivePushActivity.printLog("updateLiveSource failed: " + errorCode + " " + errorMsg);
        }
    }

    /**
     * 开播后上报直播来源；直播结束后关闭页面
     */
    static final class LiveStateWatcher implements TBLivePushCenter.LiveStateListener {

        private final LivePushActivity activity;

        LiveStateWatcher(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLiveStarted(String liveId) {
            activity.updateLiveSource();
        }

        @Override
        public void onLiveStopped() {
            activity.finish();
        }
    }

    /**
     * 权限弹窗的"应用授权"：打开本应用的系统设置页去授权
     */
    static final class PermissionSettingsClick implements DialogInterface.OnClickListener {

        private final LivePushActivity activity;

        PermissionSettingsClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (Throwable e) {
                LivePushActivity.printLog("no settings page: " + e.getMessage());
            }
            activity.finish();
        }
    }

    /**
     * 权限弹窗的"关闭页面"
     */
    static final class PermissionCloseClick implements DialogInterface.OnClickListener {

        private final LivePushActivity activity;

        PermissionCloseClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }

    /**
     * "添加宝贝"：弹层打开宝贝选择页，选好的宝贝经弹层回到 addItems
     */
    static final class AddGoodsClick implements TBLivePushCenter.GoodsClickListener {

        /**
         * Relative path that getWeexUrl prefixes with the host for the current environment.
         */
        static final String SELECT_ITEMS_PATH = "/app/idleFish-F2e/fish-live/select-items.html?wh_weex=true";

        private final LivePushActivity activity;

        AddGoodsClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAddGoodsClick() {
            Map<String, Object> params = new HashMap<>();
            params.put("fishPoolId", activity.mFishPoolId);
            activity.showWeexPopup(activity.getWeexUrl(SELECT_ITEMS_PATH), params);
        }
    }

    /**
     * "分享"：用系统分享发出直播间
     */
    static final class ShareClick implements TBLivePushCenter.ShareClickListener {

        private final LivePushActivity activity;

        ShareClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onShareClick(String liveId) {
            // Nothing is shared while the live id is empty.
            if (TextUtils.isEmpty(liveId)) {
                return;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, "我正在闲鱼直播，直播间 " + liveId);
            activity.startActivity(Intent.createChooser(send, "分享直播"));
        }
    }

    /**
     * "结束"：确认是否终止直播
     */
    static final class CloseClick implements TBLivePushCenter.CloseClickListener {

        private final LivePushActivity activity;

        CloseClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCloseClick() {
            activity.showEndLiveDialog();
        }
    }

    /**
     * 直播SDK要求打开的页面（卡片等）在弹层里打开
     */
    static final class PopupOpener implements TBLivePushCenter.PopupListener {

        private final LivePushActivity activity;

        PopupOpener(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onOpenUrl(String url, Map<String, Object> params) {
            activity.showWeexPopup(activity.getRenderUrl(activity.getWeexUrl(url)), params);
        }
    }

    /**
     * 终止直播确认框的"取消"
     */
    static final class EndLiveCancelClick implements DialogInterface.OnClickListener {

        private final LivePushActivity activity;

        EndLiveCancelClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * "终止直播"：结束推流，页面随之关闭
     */
    static final class EndLiveStopClick implements DialogInterface.OnClickListener {

        private final LivePushActivity activity;

        EndLiveStopClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (activity.mTBLivePushCenter != null && activity.mTBLivePushCenter.getLiveId() != null) {
                activity.mTBLivePushCenter.stopLive();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * "暂时退出"：离开页面，直播不终止
     */
    static final class EndLiveLeaveClick implements DialogInterface.OnClickListener {

        private final LivePushActivity activity;

        EndLiveLeaveClick(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.finish();
        }
    }

    /**
     * 弹层页面加载失败时收起弹层
     */
    static final class PopupLoadListener implements WeexView.LoadListener {

        private final LivePushActivity activity;

        PopupLoadListener(LivePushActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoaded(String url) {
        }

        @Override
        public void onFail(String url, String msg) {
            LivePushActivity.printLog("popup load failed: " + url + " " + msg);
            activity.hideWeexPopup();
        }
    }

    /**
     * 上报直播的来源（普通或鱼塘）
     */
    @ApiConfig(apiName = "mtop.taobao.idle.live.source.update", apiVersion = "1.0", needLogin = true)
    public static class Req extends ApiProtocol<ResponseParameter> {
        public String liveId;
        public String sourceFrom;
        public String sourceId;
    }

    /**
     * 直播页上的弹层页面。弹层页面本由Weex绘制，Weex在此不可得：用WebView打开页面地址（参数拼在地址上），
     * 页面经 window.fishLive 把选好的宝贝（addItems，JSON数组）交回直播页，或关闭弹层（close）
     */
    public static class WeexView extends FrameLayout {

        public interface LoadListener {
            void onLoaded(String url);

            void onFail(String url, String msg);
        }

        private final LivePushActivity activity;
        /**
         * Created lazily on the first loadUrl and cleared by destroy, so a later loadUrl builds a
         * fresh one.
         */
        private WebView webView;

        public WeexView(LivePushActivity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * The first use builds the WebView with scripts enabled and the fishLive bridge, sized to
         * fill this view. Each call then installs a new client bound to this call's listener, so
         * only the latest load reports back, and finally loads the URL with the args appended.
         */
        public void loadUrl(String url, RenderArgs renderArgs, final LoadListener listener) {
            if (webView == null) {
                webView = new WebView(activity);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new Bridge(), "fishLive");
                addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            final String target = withParams(url, renderArgs);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String loaded) {
                    if (listener != null) {
                        listener.onLoaded(loaded);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    if (listener != null) {
                        listener.onFail(failingUrl, description);
                    }
                }
            });
            webView.loadUrl(target);
        }

        private static String withParams(String url, RenderArgs renderArgs) {
            if (renderArgs == null || renderArgs.opts == null || renderArgs.opts.isEmpty()) {
                return url;
            }
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, Object> entry : renderArgs.opts.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return builder.build().toString();
        }

        /** 弹层正显示着 */
        public boolean userActive() {
            return getParent() != null;
        }

        /** 页面能后退时后退并返回true */
        public boolean onBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }

        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        /**
         * Detaches and destroys the WebView; this view remains and can build a new one on the next
         * load.
         */
        public void destroy() {
            if (webView != null) {
                removeView(webView);
                webView.destroy();
                webView = null;
            }
        }

        /**
         * Exposed to page scripts as window.fishLive. Bridge calls arrive off the main thread, so
         * each method posts its work to this view's thread before touching views or the activity.
         */
        private class Bridge {

            @JavascriptInterface
            public void addItems(final String itemsJson) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(itemsJson)) {
                            List<String> items = JSON.parseArray(itemsJson, String.class);
                            activity.addItems(items);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void close() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWeexPopup();
                    }
                });
            }
        }
    }

    /**
     * 弹层页面的参数
     */
    public static class RenderArgs {
        /**
         * Each non-null entry becomes a query parameter of the popup URL in withParams.
         */
        public Map<String, Object> opts;
    }
}
