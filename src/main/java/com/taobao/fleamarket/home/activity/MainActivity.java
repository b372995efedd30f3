/*
 * Runs the app's main tabbed screen: a view pager holding four fragments (home, pond, message
 * list, personal center), driven by a tab indicator, plus a publish button. On create or on a new
 * intent, parseSchemeIntent picks the target tab into index, setViewPage selects it, and jump
 * either routes the launch URL elsewhere or lets an ad load. Heavier setup is deferred to UI-idle
 * tasks (init after 600 ms, labels, counters and the guide after 3600 ms) so onCreate stays short.
 * Each lifecycle callback reports to the static StateRecorder, and onDestroy releases the helpers,
 * observers, listeners and services set up along the way.
 */
package com.taobao.fleamarket.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.aliweex.adapter.module.ILocationModule;
import com.alibaba.poplayer.PopLayer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.router.Router;
import com.taobao.fleamarket.business.ad.monitor.AdEventType;
import com.taobao.fleamarket.business.ad.monitor.AdMonitor;
import com.taobao.fleamarket.business.professorx.ProfessorX;
import com.taobao.fleamarket.call.processor.SystemContextProcessorImpl;
import com.taobao.fleamarket.home.dx.HomeFragment;
import com.taobao.fleamarket.home.dx.home.recommend.utils.UIUtils;
import com.taobao.fleamarket.home.dx.home.ui.HomeTUrlImageView;
import com.taobao.fleamarket.home.menu.IdlefishFlutterFragment;
import com.taobao.fleamarket.home.menu.MainNavigateTab;
import com.taobao.fleamarket.home.menu.MainNavigateTabFragmentAdapter;
import com.taobao.fleamarket.home.menu.MainNavigateTabIndicator;
import com.taobao.fleamarket.home.menu.MainNavigateTabViewPager;
import com.taobao.fleamarket.home.menu.MainNavigateTabViewPager.OnFragmentSelectedListener;
import com.taobao.fleamarket.home.menu.MenuFragment;
import com.taobao.fleamarket.home.menu.RemoteIconManager;
import com.taobao.fleamarket.home.service.GetConfigServiceImpl;
import com.taobao.fleamarket.home.service.IGetConfigService;
import com.taobao.fleamarket.home.util.SearchSwitch;
import com.taobao.fleamarket.message.facade.PMessageLocalNotification;
import com.taobao.fleamarket.message.notification.NotifSettingManager;
import com.taobao.fleamarket.message.notification.util.NotificationUtils;
import com.taobao.fleamarket.pond.activity.PondTabFragment;
import com.taobao.fleamarket.session.ui.NewMessageListFragment;
import com.taobao.fleamarket.user.ILoginService;
import com.taobao.fleamarket.user.LoginServiceImpl;
import com.taobao.fleamarket.user.util.FishLoginUtil;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.bluetooth.IdlefishBluetooth;
import com.taobao.idlefish.card.view.card61801.CardView61801;
import com.taobao.idlefish.dynamicso.LazySoManager;
import com.taobao.idlefish.guide.MainPageGuide;
import com.taobao.idlefish.notification.NotificationCenter;
import com.taobao.idlefish.notification.Observer;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.protocol.remoteconfig.FetchValueCallback;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.tbs.PUtCollector;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.recovery.RecoveryArgs;
import com.taobao.idlefish.router.NAVConfig;
import com.taobao.idlefish.upgrade.traceable.Upgrade;
import com.taobao.idlefish.webview.poplayer.AccessibilityUtils;
import com.taobao.idlefish.xframework.util.IntentUtils;
import com.taobao.idlefish.xframework.util.Nav;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xframework.util.WifiUtils;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.tao.log.TLog;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.SplashScreen;
import io.flutter.embedding.android.SplashScreenProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Router(host = "main", extraHost = {"home", "message", "person_center", "show_fishpond"})
@PopLayer.PopupAllowedFromFragment
public class MainActivity extends LocationNetworkActivity implements ILocationModule, OnFragmentSelectedListener, SplashScreenProvider {
    // Tab positions follow the order fragments are added in initMainNavigateTab: home 0, pond 1,
    // messages 2, personal 3.
    public static final int CITY_ITEM_INDEX = 1;
    // Used three ways in onCreate: as the remote-config group, as the SharedPreferences file name,
    // and as the key the fetched switch value is stored under.
    public static final String DHH_FISH_HOME_X_ = "dhh_fish_home_x_";
    public static final int HOME_ITEM_INDEX = 0;
    public static final int MESSAGE_ITEM_INDEX = 2;
    // Query parameter read from the launch URL in jump; its value is opened as a second route
    // after the main URL is handled.
    public static final String PARAMS_KEY_FORWARD_URL = "forward_url";
    public static final int PERSON_ITEM_INDEX = 3;
    // Compared against clicked tab positions in addPersonalRedDotIfNeeded; the static block below
    // assigns the same value again.
    private static int PERSONAL_INDEX = 4;
    private static final String PERSONAL_RED_DOT_ACTION_TIME = "PERSONAL_RED_DOT_ACTION_TIME";
    private static final String PERSONAL_RED_DOT_NICK = "PERSONAL_RED_DOT_NICK";
    private static final String POND_RED_POINT_ACTION_TIME = "POND_RED_POINT_ACTION_TIME";
    // Remote-config key whose value onCreate copies into local preferences.
    private static final String SWITCH_HIGHT_KEY = "android_switch_high";
    private static final String TAG = "MainActivity";
    // Static, so it is shared by every instance; onCreate, onStart, onResume, onPause, onStop and
    // onDestroy each record their state here, and onBackPressed reports a move to the back.
    public static StateRecorder sStateRecorder = new StateRecorder();//状态监听
    private IGetConfigService getConfigService;
    private Handler handler;
    private ILoginService iLoginService;
    // Target tab position set by parseSchemeIntent and applied by setViewPage; it starts at 0 when
    // the intent names no tab.
    private int index;
    private MainNavigateTabFragmentAdapter mAdapter;
    // Three states: null means the remote flag has not been requested yet, otherwise the last
    // value known for showing the notification-settings dialog.
    private Boolean mEnabledNotifitionDlg;
    private ArrayList<Fragment> mFragmentList;
    // Guards the one-time loading of the default publish icon in onCreate.
    public boolean mHasPostSet;
    private MenuFragment mHomeFragment;
    private MainNavigateTabIndicator mIndicator;
    private Observer mJumpurlObserver;
    private LoginCallBack mLoginCallBack;
    private MainPageGuide mMainPageGuide;
    private NewMessageListFragment mMessageListFragment;
    private MessageIndicatorUnreadHelper mMessageUnreadHelper;
    private Fragment mPersonalCenterFragment;
    // Non-null exactly while a personal-tab click listener is attached; addPersonalRedDotIfNeeded
    // uses it to avoid attaching a second one.
    private MainNavigateTabIndicator.OnTabClickedListener mPersonalTabListener;
    private PersonalIndicatorUnreadHelper mPersonalUnreadHelper;
    private Toast mToast;
    private OnHomeTouchEventListener mTouchListener;
    private MainNavigateTabViewPager mViewPager;
    private PondTabFragment myCityFragment;
    private HomeTUrlImageView postIcon;
    private View postIconLayout;
    private Handler publishGuidePopHandler;
    private boolean showGuideTag;
    // Time of the last back press that showed the exit toast; starts at 0, so the first press
    // always shows the toast.
    private long touchTime;
    // Window in milliseconds within which a second back press exits.
    private long waitTime;

    static {
        MainActivity.PERSONAL_INDEX = 4;
    }

    public MainActivity() {
        this.touchTime = 0L;
        this.waitTime = 2000L;
        this.getConfigService = new GetConfigServiceImpl();
        this.iLoginService = new LoginServiceImpl();
        this.index = 0;
        this.showGuideTag = true;
        this.mEnabledNotifitionDlg = null;
        this.mHasPostSet = false;
        // Handles "start_url" notifications: the payload must be a RecoveryArgs, or the cast
        // throws. Its jumpUrl becomes the intent data, the tab is re-parsed and selected, and jump
        // runs with isHomeJump false, so a URL that stays on this screen does not trigger an ad
        // load.
        this.mJumpurlObserver = NotificationCenter.getInstance().addObserver("start_url", new Observer() {
            @Override
            public void onNotify(String name, Object obj) {
                Intent intent = MainActivity.this.getIntent();
                intent.setData(Uri.parse(((RecoveryArgs) obj).jumpUrl));
                MainActivity.this.parseSchemeIntent(intent);
                MainActivity.this.setViewPage(MainActivity.this.index);
                MainActivity.this.jump(false);
            }
        });
        this.mToast = null;
        // Bound to the looper of the thread that builds the activity and handed to the view pager
        // in initMainNavigateTab; message codes 1 to 4 are sent to the home, pond, message and
        // personal handlers.
        this.handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case 1: {// 1首页
                        MainActivity.this.home(message);
                        break;
                    }
                    case 2: {// 2城市
                        MainActivity.this.city(message);
                        break;
                    }
                    case 3: {// 3消息
                        MainActivity.this.message(message);
                        break;
                    }
                    case 4: {// 4个人中心
                        MainActivity.this.person(message);
                    }
                }
            }
        };
        // Built with no looper argument, so it uses the constructing thread's looper; onResume
        // posts to it after 1 s and onFramentSelected after 0.5 s. The message content is ignored,
        // since each message only triggers the guide check.
        this.publishGuidePopHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 发布引导
                if (needShowGuide() && postIcon != null) {
                    mMainPageGuide.showPublishGuide(postIcon);
                }
            }
        };
    }

    // 首页监听
    private void home(Message message) {
    }

    // Increments the open count kept in the app settings; any Throwable along the chain is
    // swallowed, so a failure here cannot break the deferred startup task.
    private void addOpenCount() {
        try {
            XModuleCenter
                .moduleForProtocol(PApplicationUtil.class)
                .getFishApplicationInfo()
                .getSettingDO()
                .setOpenCount(
                    (XModuleCenter
                        .moduleForProtocol(PApplicationUtil.class)
                        .getFishApplicationInfo()
                        .getSettingDO()
                        .getOpenCount()) + 1);
        } catch (Throwable e) {
        }
    }

    // Posted to the UI thread so it can run from login callbacks on any thread. It returns early
    // when there is no indicator yet or a listener is already attached, so repeated calls attach
    // at most one. The listener detaches itself the first time the tab at PERSONAL_INDEX is
    // clicked.
    private void addPersonalRedDotIfNeeded() {
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(new Runnable() {
            @Override
            public void run() {
                if (mIndicator == null || mPersonalTabListener != null) {
                    return;
                }
                mPersonalTabListener = new MainNavigateTabIndicator.OnTabClickedListener() {
                    @Override
                    public void onTabClicked(int position) {
                        if (position == PERSONAL_INDEX) {
                            removePersonalTabListener();
                        }
                    }
                };
                mIndicator.addTabClickedListener(mPersonalTabListener);
            }
        });
    }

    // 消息监听
    private void message(Message message) {
    }

    // 城市监听
    private void city(Message message) {
    }

    // 个人中心
    private void person(Message message) {
    }

    // Only when accessibility is on, it commits an event and sets a global tracking property so
    // later events carry that state.
    private void checkAccessibilitySettings() {
        if (AccessibilityUtils.isAccessibilityEnabled(this)) {
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("fish_app_accessibility_new", null);
            XModuleCenter.moduleForProtocol(PTBS.class).setGlobalProperty("x-a-o", "VoiceOverOpen");
        }
    }

    private void checkLocalConfig() {
        checkLocale();
        checkAccessibilitySettings();
    }

    // Reports the UI locale lowercased, e.g. language "en" and country "us"; any failure is logged
    // as a warning rather than thrown.
    private void checkLocale() {
        try {
            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String country = locale.getCountry();
            Map params = new HashMap(2);
            params.put("language", language.toLowerCase());
            params.put("country", country.toLowerCase());

            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("fish_app_locale", params);
        } catch (Throwable e) {
            TLog.logw(TAG, "check locale error", e);
        }
    }

    // Debug builds return before the upgrade check runs.
    private void checkUpdate() {
        if (XModuleCenter.isDebug()) {
            return;
        }
        Upgrade.check(this);// 调试包不检查更新
    }

    // Lazily creates one callback and reuses it, so the instance registered in
    // handlingPersonalRedDot is the same one unregistered in onDestroy.
    private LoginCallBack getLoginCallBack() {
        if (mLoginCallBack == null) {
            mLoginCallBack = new LoginCallBack() {

                @Override
                public void onSuccess() {
                    // Login success does not decide the outcome by itself; the current login state
                    // is checked again to attach or remove the personal-tab listener.
                    if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
                        addPersonalRedDotIfNeeded();
                    } else {
                        removePersonalTabListener();
                    }
                }
            };
        }
        return mLoginCallBack;
    }

    // Needs both views from initMainNavigateTab. A click dismisses the main-page guide and opens
    // the publish route. The long-click listener returns false, so long presses are not consumed.
    private void handlePostIconClick() {
        if ((this.postIcon != null) && (this.postIconLayout != null)) {
            this.mIndicator.setPostIcon4DataBoard(this.postIcon);
            this.postIconLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    MainActivity.this.mMainPageGuide.dismiss(false);
                    XModuleCenter.moduleForProtocol(PRouter.class).build("fleamarket://item_publish").open(MainActivity.this);
                }
            });
            this.postIconLayout.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    // Applies the current login state once, then registers for later login changes so the listener
    // follows logins and logouts.
    private void handlingPersonalRedDot() {
        if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {
            addPersonalRedDotIfNeeded();
        } else {
            removePersonalTabListener();
        }
        XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation()
            .registerLoginListener(getLoginCallBack());
    }

    // Runs from the 600 ms idle task in onCreate. Login hooks, the update check, the config fetch
    // and ProfessorX start first. Only in debug builds is a static checkMtlPackage(Activity)
    // looked up and invoked by reflection; a missing class or method ends in the catch, which only
    // prints the trace.
    private void init() {
        onLogined();
        checkUpdate();
        initConfig();
        ProfessorX.getInstance().init();
        try {
            if (!XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                return;
            }
            Class mtlUpgradeClass = Class.forName("com.taobao.idlefish.debug.MtlUpgrade");
            Method checkMtlPackage = mtlUpgradeClass.getDeclaredMethod("checkMtlPackage", new Class[] { Activity.class });
            checkMtlPackage.invoke(null, new Object[] { this });
            return;
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // Tab initialisation is posted to the UI thread. The two unread helpers are created here with
    // the indicator and released in onDestroy.
    private void initLabel() {
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(
            new Runnable() {

                @Override
                public void run() {
                    // 初始化tabs和圆点
                    if (mIndicator != null) {
                        mIndicator.initTabs();
                    }
                }
            });

        // 处理有个人中心消息红点
        handlingPersonalRedDot();
        mMessageUnreadHelper = new MessageIndicatorUnreadHelper(mIndicator);
        mPersonalUnreadHelper = new PersonalIndicatorUnreadHelper(mIndicator);
    }

    // Must run before any setViewPage call, because setViewPage does nothing useful without
    // mIndicator. The order the fragments are added fixes each tab's index, which the *_ITEM_INDEX
    // constants and the index checks in onActivityResult, reload and replace depend on.
    private void initMainNavigateTab() {
        // 处理闲鱼号发布tab
        postIcon = (HomeTUrlImageView) findViewById(2131757586);
        postIconLayout = findViewById(2131757585);

        postIconLayout.setContentDescription("卖闲置");
        ((TextView) postIconLayout.findViewById(2131757587)).setText("卖闲置");

        mIndicator = (MainNavigateTabIndicator) findViewById(2131758170);
        mViewPager = (MainNavigateTabViewPager) findViewById(2131758169);
        // The navigate tab wraps the view pager, so selecting a tab on the indicator drives the
        // pager.
        mIndicator.setNavigateTab(new MainNavigateTab(mViewPager));

        mViewPager.setHandler(this.handler);

        // 创建FragmentAdapter，初始化页面Fragment
        mHomeFragment = new HomeFragment();
        myCityFragment = new PondTabFragment();
        mMessageListFragment = new NewMessageListFragment();
        mPersonalCenterFragment = new IdlefishFlutterFragment();

        mFragmentList = new ArrayList<Fragment>(4);
        mFragmentList.add(mHomeFragment);
        mFragmentList.add(myCityFragment);
        mFragmentList.add(mMessageListFragment);
        mFragmentList.add(mPersonalCenterFragment);

        mAdapter = new MainNavigateTabFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setOnFragmentSelectedListener(this);
        mViewPager.setAdapter(mAdapter);

        if (mIndicator != null) {
            // Lets the indicator react to the launch intent once the tabs exist; onNewIntent
            // repeats this for later intents.
            mIndicator.onIntentChange(getIntent());
        }
    }

    // The message-list guide is shown only to a logged-out user on a first install, after which
    // the settings' first-install record is updated.
    private void initTvMessage() {
        if (!XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()) {// 未登陆之后才显示
            if (XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO().getFirstInstanced()) { // 首次安装
                mMessageListFragment.setNeedGuide(true);
                XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo()
                    .getSettingDO().updateFitstInstance();
            }
        }
    }

    private boolean interceptUrl(String url) {
        boolean result = false;
        if (url.toLowerCase().startsWith("fleamarket://transfermoney")) {
            TLog.loge(null, TAG, "intercept url :" + url);
            result = true;
        }
        if (url.startsWith("fleamarket://home?openFishRtc=true")) {
            SystemContextProcessorImpl.openFishRtc(this);
            result = true;
        }
        return result;
    }

    // Picks the launch URL, preferring the intent data over the RecoveryArgs extra. A failed read
    // of the extra leaves it null. With no URL it only asks for an ad. Otherwise it logs the
    // launch and honours "adv=no". It then stops on intercepted URLs, or opens the URL unless its
    // host maps to this activity, and finally opens any forward_url.
    private void jump(boolean isHomeJump) {

        final Intent intent = this.getIntent();
        if (intent != null) {
            String jumpUrl = null;
            try {
                RecoveryArgs recoveryArgs = (RecoveryArgs) intent.getSerializableExtra("RecoveryArgs");
                if (recoveryArgs != null) {
                    jumpUrl = recoveryArgs.jumpUrl;
                }
            } catch (Throwable e) {
                jumpUrl = null;
            }

            //jump to specific URL
            String option = null;
            if (null != (option = (null == intent.getData()) ? null : intent.getData().toString()))
                jumpUrl = option;

            if (StringUtil.isEmpty(jumpUrl)) {
                Advert.loadAdIfNeeded(this);
                return;
            }

            Map<String, String> properties = new HashMap<>();
            properties.put("url", jumpUrl);
            try {
                Uri uri = Uri.parse(jumpUrl);
                properties.put("scheme", uri.getScheme());
                properties.put("host", uri.getHost());
                properties.put("path", uri.getPath());
            } catch (Throwable e) {
                //ignore
            }
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("launchJump", properties);

            // The URL is lowercased first, so "ADV=NO" also disables the ad for this launch.
            if (jumpUrl.toLowerCase().contains("adv=no")) {// 强制不跳转广告页
                Advert.adDisabled = true;
                Map<String, String> props = new HashMap<String, String>();
                props.put("url", jumpUrl);
                XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("noAdJump", props);
                AdMonitor.report(AdEventType.advNo);
            }
            if (interceptUrl(jumpUrl)) {
                return;
            }// 拦截转账

            // When the host resolves to this activity no navigation happens; the ad is requested
            // only for the first jump from onCreate, not for new intents or start_url
            // notifications.
            String targetClass = NAVConfig.getInstance().getClazz(Uri.parse(jumpUrl).getHost());// 拦截主界面分发
            if ((targetClass != null) && (StringUtil.isEqual(targetClass, "com.taobao.fleamarket.home.activity.MainActivity"))) {
                if (isHomeJump) {
                    Advert.loadAdIfNeeded(this);
                }
            } else {
                XModuleCenter.moduleForProtocol(PRouter.class).build(jumpUrl)
                    .withTransition(0, 0)
                    .open(this, new com.taobao.idlefish.protocol.nav.NavResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                            // Clears the intent data once the routed page returns a result, so a
                            // later jump that reads getIntent() does not reopen the same URL.
                            intent.setData(null);
                        }
                    });

            }
            // Runs whether or not the main URL stayed on this screen; a forward URL that
            // interceptUrl catches is not opened.
            String forwardUrl = Uri.parse(jumpUrl).getQueryParameter(PARAMS_KEY_FORWARD_URL);
            if (!TextUtils.isEmpty(forwardUrl) && !interceptUrl(forwardUrl)) {
                Map<String, String> map = new HashMap<>();
                map.put(PARAMS_KEY_FORWARD_URL, forwardUrl);
                XModuleCenter.moduleForProtocol(PTBS.class).ctrlClickedWithSpmCD("ForwardUrl", "8230675", "1", map);
                XModuleCenter.moduleForProtocol(PRouter.class).build(forwardUrl).open(this);
            }

        }
    }

    // True only when the indicator exists, has a post tab and showGuideTag has not been turned off
    // through setShowGuideTag.
    private boolean needShowGuide() {
        if ((mIndicator != null) && (mIndicator.getTabView(MainNavigateTab.TAB_POST) != null) && showGuideTag) {
            return true;
        }
        return false;
    }

    private void onLoginOut() {
    }

    private void onLogined() {
        this.iLoginService.onLogined(this);
    }

    // Clearing the field lets addPersonalRedDotIfNeeded attach a fresh listener after a later
    // login.
    private void removePersonalTabListener() {
        if ((mIndicator != null) && (mPersonalTabListener != null)) {
            mIndicator.removeTabClickedListener(mPersonalTabListener);
            mPersonalTabListener = null;
        }
    }

    private void setCurrentViewPage() {
        setViewPage(index);
    }

    // The first call sets the flag to true before asking remote config, so the dialog shows on
    // that resume unless the callback has already supplied false. Later callbacks overwrite the
    // flag: a Boolean is used as is, a String goes through Boolean.valueOf (true only for "true"
    // in any case), and anything else means false.
    private void showNotifySettingDialogMaybe() {
        if (mEnabledNotifitionDlg == null) {
            mEnabledNotifitionDlg = true;
            XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("enable_notification_dlg", true, new FetchValueCallback() {

                @Override
                public void onChanged(String group, String key, String value, Object obj) {
                    try {
                        if (obj instanceof Boolean) {
                            mEnabledNotifitionDlg = (Boolean) obj;
                        } else if (obj instanceof String) {
                            mEnabledNotifitionDlg = Boolean.valueOf(value);
                        } else {
                            mEnabledNotifitionDlg = false;
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            });
        }

        // Cannot be null here, because the block above assigns it before the first read; a dialog
        // failure is ignored.
        if (mEnabledNotifitionDlg) {
            try {
                NotifSettingManager.INS.popupNotifSettingDlg(this);
            } catch (Throwable e) {
                //ignore
            }
        }

    }

    // Reports the notification permission state one second later on the UI thread.
    private void tbsNotifySetting() {
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIDelayed(() -> reportNotificationAuthorized(), 1000);
    }

    // The listener sees every event after normal dispatch, but its result is ignored, so it can
    // observe touches but cannot consume them.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        if (this.mTouchListener != null) {
            this.mTouchListener.onTouch(event);
        }
        return handled;
    }

    // Returns 0, the home tab, before the pager exists.
    public int getCurrentViewPageItem() {
        if (mViewPager != null)
            return mViewPager.getCurrentItem();
        return 0;
    }

    public MainPageGuide getMainPageGuide() {
        return mMainPageGuide;
    }

    public HomeTUrlImageView getPostIcon() {
        return postIcon;
    }

    public void hideIndicator() {
        if (mIndicator != null) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    public void initConfig() {
        getConfigService.getFishConfig(new MyCallback());
    }

    // Sends "yes" or "no" for the system notification permission both to the event tracker and as
    // a UT custom event. A UT failure is rethrown only in debug builds and dropped otherwise.
    final void reportNotificationAuthorized() {
        String flags = NotificationUtils.isNotificationEnabled(this) ? "yes" : "no";

        // tbs
        Map<String, String> params = new HashMap<>();
        params.put("sysmessage", flags);
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("NotificationAuthorized", params);

        // ut
        try {
            XModuleCenter.moduleForProtocol(PUtCollector.class).trySendUtEvent("Page_Extend", PTBS.EVENT_ID_CUSTOM, "NotificationAuthorized", null, null, params);
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw e;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 257 leads to the logout hook; separately, results reach the personal-center
        // fragment only while tab 3 is showing.
        if (resultCode == 257) {
            onLoginOut();
        }
        if (getCurrentViewPageItem() == 3 && mPersonalCenterFragment != null) {
            mPersonalCenterFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Unless settings ask for the process to be killed, back moves the task to the back and
        // the activity keeps running; only when that is not possible, or not wanted, does the
        // double-press exit below apply.
        if (XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO() != null) {
            if (!XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getSettingDO().isNeedKillProcess()) {
                if (moveTaskToBack(false)) {
                    sStateRecorder.onMoveTaskToBack(this);
                    return;
                }
            }
        }

        long time = System.currentTimeMillis();
        // Example with a 2000 ms window: a press at t=10000 shows the toast and stores 10000; a
        // press at 11500 (gap 1500) finishes and exits the process; a press at 12500 instead (gap
        // 2500) shows the toast again.
        if (time - this.touchTime >= this.waitTime) {

            try {
                if (this.mToast != null) {
                    this.mToast.cancel();
                }
                // Any toast still showing is cancelled first, so quick presses do not queue
                // several toasts.
                this.mToast = Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT);
                this.mToast.show();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                System.gc();
            }
            this.touchTime = time;
        } else {
            finish();

            try {
                System.exit(1);
            } catch (Throwable ignored) {
                // ignore
            }
        }
    }

    // The order matters: the intent is parsed before the layout so index is ready, and the tabs
    // are built before any setViewPage call. The jump runs before the guide object exists, and the
    // deferred tasks rely on that object having been assigned by the time they run.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("HomeTime", "MainActivity onCreate start.");


        TaoBaoApplication.markIfOnBoot("MainActivity_onCreate-START");

        super.onCreate(savedInstanceState);

        parseSchemeIntent(getIntent());

        FishLoginUtil.getInstance().onMainActivityCreate();

        setContentView(2130969684);

        initMainNavigateTab();

        // When the target is tab 2, tab 0 is selected first and index is then restored to 2, so
        // setCurrentViewPage moves from home to the message tab.
        if (index == 2) {
            setViewPage(0);
            index = 2;
        }

        setCurrentViewPage();

        jump(true);

        mMainPageGuide = new MainPageGuide(this);

        sStateRecorder.record(StateRecorder.STATE_CREATE, this);

        // Both tasks wait for an idle UI queue, at 600 ms and 3600 ms, so onCreate finishes first;
        // the second one also wires the publish button and starts the guide.
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIIdle(new Runnable() {
            public void run() {
                init();
            }
        }, 600L);

        // 可延迟执行的初始化任务
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIIdle(new Runnable() {
            public void run() {
                initLabel();
                addOpenCount();
                tbsNotifySetting();
                handlePostIconClick();

                // 启动引导
                mMainPageGuide.initData();
            }
        }, 3600L);

        TaoBaoApplication.markIfOnBoot("MainActivity_onCreate-END");
        Log.e("HomeTime", "MainActivity onCreate end.");
        // Loads the bundled default icon only once, and only if the icon has not already been
        // styled by other code.
        if (!mHasPostSet) {
            mHasPostSet = true;
            if (!postIcon.isStyled()) {
                UIUtils.loadImage(SchemeInfo.wrapRes(2130839328), MainActivity.this, postIcon, true);
            }
        }

        SearchSwitch.init();

        // Copies the remote switch into private preferences, writing an empty string when the
        // value is empty; commit writes synchronously, so the value is stored before onCreate
        // returns.
        if (XModuleCenter.moduleReady(PRemoteConfigs.class)) {
            String switchStr = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue(SWITCH_HIGHT_KEY, DHH_FISH_HOME_X_, "");//key,group,defaultval
            if (TextUtils.isEmpty(switchStr)) {
                switchStr = "";
            }
            SharedPreferences sp = this.getSharedPreferences(DHH_FISH_HOME_X_, Context.MODE_PRIVATE);
            sp.edit().putString(DHH_FISH_HOME_X_, switchStr).commit();
        }
    }

    @Override
    public void onDestroy() {
        sStateRecorder.record(StateRecorder.STATE_DESTROY, null);

        if (publishGuidePopHandler != null) {
            // Drops pending guide messages so no guide check runs on a destroyed activity.
            publishGuidePopHandler.removeCallbacksAndMessages(null);
        }

        // Relies on onCreate having created the guide.
        mMainPageGuide.dismiss(false);

        NotificationCenter.getInstance().removeObservers("DYNAMIC_READED");
        // 释放未读助手
        if (mMessageUnreadHelper != null) {
            mMessageUnreadHelper.release();
        }

        if (mPersonalUnreadHelper != null) {
            mPersonalUnreadHelper.release();
        }

        XModuleCenter.moduleForProtocol(PLbs.class).tbsRequestLocationResult();

        FishLoginUtil.getInstance().onMainActivityDestroy();

        RemoteIconManager.getInstance().removeAll();

        IdlefishBluetooth.getInstance().cancel();

        XModuleCenter.moduleForProtocol(PLbs.class).stopLbsService();

        XModuleCenter.moduleForProtocol(PMessageLocalNotification.class).stopNotifyService();

        if (mJumpurlObserver != null) {
            NotificationCenter.getInstance().removeObserver(mJumpurlObserver);
        }

        ProfessorX.getInstance().destroy();

        // Only unregisters when the callback was ever created; getLoginCallBack then returns that
        // same instance.
        if (mLoginCallBack != null) {
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation()
                .unregisterLoginListener(getLoginCallBack());
        }

        // Detaches the personal-tab listener if it is still attached from a login.
        removePersonalTabListener();

        super.onDestroy();
    }

    // Each fragment selection schedules another guide check half a second later.
    public void onFramentSelected(Fragment fragment) {
        if (fragment != null && publishGuidePopHandler != null) {
            publishGuidePopHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    // Forwards a GPS fix to the pager, and only once it exists.
    public void onLocationGpsSucceed(Double latitude, Double longitude) {
        if (mViewPager != null) {
            mViewPager.onLocationGpsSucceed(latitude, longitude);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because parseSchemeIntent's fallback and jump both read
        // getIntent().
        setIntent(intent);
        parseSchemeIntent(intent);
        if (mIndicator != null) {
            mIndicator.onIntentChange(intent);
        }
        setCurrentViewPage();
        jump(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Static flag shared with that card type, set false here and true in onResume, so it
        // tracks whether this screen is in the foreground.
        CardView61801.isResumed = false;
        this.mMainPageGuide.dismiss(false);
        sStateRecorder.record(StateRecorder.STATE_PAUSE, this);

    }

    @Override
    public void onResume() {
        Log.e("HomeTime", "MainActivity onResume start.");
        // Returning false removes the idle handler after its first run, so the locale and
        // accessibility check runs once per resume.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                checkLocalConfig();
                return false;//只执行一次
            }
        });
        TaoBaoApplication.markIfOnBoot("MainActivity_onResume-START");

        super.onResume();
        CardView61801.isResumed = true;

        if (mHomeFragment != null) {
            if (((HomeFragment) mHomeFragment).getActionBar() != null) {
                View leftView = ((HomeFragment) mHomeFragment).getActionBar().getLeftView();
                if (leftView != null) {
                    leftView.setEnabled(true);
                }
            }
        }
        // The guide check runs one second after each resume.
        publishGuidePopHandler.sendEmptyMessageDelayed(0, 1000);// 发布引导
        initTvMessage();
        WifiUtils.getInstance().check(this);
        sStateRecorder.record(StateRecorder.STATE_RESUME, this);

        LazySoManager.getInstance().load(this);
        // On later resumes the dialog appears only if the remote flag is still true.
        showNotifySettingDialogMaybe();
        TaoBaoApplication.markIfOnBoot("MainActivity_onResume-END");
        Log.e("HomeTime", "MainActivity onResume end.");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Replaces the support library's saved fragment state with null, so a recreated activity
        // builds fresh fragments in initMainNavigateTab instead of restoring the old ones.
        savedInstanceState.putParcelable("android:support:fragments", null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStateRecorder.record(StateRecorder.STATE_START, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStateRecorder.record(StateRecorder.STATE_STOP, this);
    }

    // Checks the router's jump schemes in a fixed order and stops at the first match; each match
    // clears the intent action. The third scheme reads the "index" query parameter, and any
    // failure there gives 0. With no match, the "index" query parameter of the activity's current
    // intent wins, then the "index" extra, then 0.
    public void parseSchemeIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (XModuleCenter.moduleForProtocol(PRouter.class).isJumpScheme(this, intent, 2131297162)) {
            index = 3;
            intent.setAction("");
            return;
        }

        if (XModuleCenter.moduleForProtocol(PRouter.class).isJumpScheme(this, intent, 2131297167)) {
            index = 4;
            intent.setAction("");
            return;
        }

        if (XModuleCenter.moduleForProtocol(PRouter.class).isJumpScheme(this, intent, 2131297159)) {
            try {
                String indexString = intent.getData().getQueryParameter("index");
                index = StringUtil.stringToInteger(indexString);
            } catch (Exception e) {
                index = 0;
            }
            intent.setAction("");
            return;
        }

        if (XModuleCenter.moduleForProtocol(PRouter.class).isJumpScheme(this, intent, 2131297174)) {
            index = CITY_ITEM_INDEX;
            intent.setAction("");
            return;
        }

        Integer queryIndex = Nav.getIntegerQueryParameter(getIntent(), "index");
        if (queryIndex != null) {
            index = queryIndex;
        } else {
            index = IntentUtils.getIntExtra(intent, "index", 0);
        }
    }// Parse from the embedding layer manifest's `<meta-data>` of `io.flutter.embedding.android.SplashScreenDrawable`.

    // Looks up this activity's manifest meta-data for a Flutter splash drawable. A missing bundle,
    // missing key or id 0 means no splash, and so does an unknown component.
    @SuppressWarnings("deprecation")
    @Override
    public SplashScreen provideSplashScreen() {
        try {
            Bundle metaData = getPackageManager().getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData;
            // Bundle.getInt returns 0 when the key is absent, which the next check treats the same
            // as having no drawable.
            Integer splashScreenId = metaData != null ? metaData.getInt("io.flutter.embedding.android.SplashScreenDrawable") : null;
            Drawable drawable = null;
            if (splashScreenId != null && splashScreenId != 0) {
                // Above Lollipop the theme-aware overload is used, so themed attributes in the
                // drawable resolve.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(splashScreenId, getTheme());
                } else {
                    drawable = getResources().getDrawable(splashScreenId);
                }
            }
            if (drawable != null) {
                // Centred drawable with a 500 ms crossfade when Flutter's first frame replaces it.
                return new DrawableSplashScreen(drawable, ImageView.ScaleType.CENTER, 500L);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }

    // Reloads the pond content only when asked and only while tab 1 is showing.
    public void reload(boolean needReload) {
        if (needReload && getCurrentViewPageItem() == 1 && myCityFragment != null)
            myCityFragment.reloadWeex();
    }

    // Replaces the pond content with the given URL only while tab 1 is showing.
    public void replace(String url) {
        if (getCurrentViewPageItem() == 1 && myCityFragment != null)
            myCityFragment.replaceWeex(url);
    }

    public void setOnHomeTouchEventListener(OnHomeTouchEventListener listener) {
        this.mTouchListener = listener;
    }

    public void setShowGuideTag(boolean showGuideTag) {
        this.showGuideTag = showGuideTag;
    }

    // Negative positions and positions at or past the tab count fall back to 0. With four tabs, 2
    // stays 2, while 4 and -1 both become 0. Failures are logged and rethrown only in debug
    // builds.
    public void setViewPage(int position) {
        try {
            int result = 0;
            if (position >= 0) {
                result = position;
                if (mIndicator != null) {
                    result = position;
                    if (mIndicator.getMainNavigateTab() != null)
                        if (position < mIndicator.getMainNavigateTab().getTabs().size())
                            result = position;
                        else
                            result = 0;
                }
            }
            if (mIndicator != null)
                mIndicator.setCurrSelectedIndex(result);
        } catch (Throwable e) {
            XModuleCenter.moduleForProtocol(PTBS.class).errorLog("Main_SetViewPage", e.getMessage());
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(e);
            }
        }
    }

    public void showIndicator() {
        if (mIndicator != null)
            mIndicator.setVisibility(View.VISIBLE);
    }
}
