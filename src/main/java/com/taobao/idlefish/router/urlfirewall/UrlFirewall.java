/*
 * Decides whether a URL may be opened in the app by checking it against merged host and scheme
 * allow lists, block lists, third-party lists and whitelisted user nicks. The lists come from an
 * executor flow that unions the locally saved copy with the remote-config copy, publishes the
 * result through an atomic reference and wakes waiting tasks, while FetchRecorder limits how often
 * that flow reruns. Callers that need the lists first go through execAfterDataPrepared, which
 * waits on a shared lock until the dataPrepared flag is set by either success or failure. URLs
 * judged unsafe go to an interrupter screen or the system browser depending on a remote switch,
 * and a confirm/cancel popup is also offered.
 */
package com.taobao.idlefish.router.urlfirewall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.idlefish.blink.ExecInit;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.remoteconfig.OnValueFetched;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall;
import com.taobao.idlefish.protocol.urljumpfirewall.SafePopupCallback;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.protocol.xexecutor.flow.XFlow;
import com.taobao.idlefish.share.R;
import com.taobao.idlefish.xframework.util.DensityUtil;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

@FishModule(protocol = "com.taobao.idlefish.protocol.urljumpfirewall.PUrlFirewall")
public class UrlFirewall implements PUrlFirewall {

    private static final String TAG = UrlFirewall.class.getSimpleName();

    /**
     * Holds the last merged list set; stays null until ApplyListStep first succeeds, and a failed
     * fetch leaves the previous value in place.
     */
    AtomicReference<UrlSafeData> safeDataRef = new AtomicReference<>(null);
    /**
     * Tracks the timing of successful and failed fetches so fetchSafeData can skip rerunning the
     * flow.
     */
    final FetchRecorder fetchRecorder = new FetchRecorder();

    /**
     * Set to true only by ApplyListStep; until then every fetchSafeData call starts the flow,
     * whatever FetchRecorder says.
     */
    boolean cacheValid = false;
    /**
     * Monitor shared with WaitForDataTask, which waits on it, and with the success and failure
     * handlers, which call notifyAll on it after setting dataPrepared.
     */
    final Object lock = new Object();
    /**
     * True once any fetch has finished, whether it succeeded or failed, so it means "waiting is
     * over" rather than "lists were loaded".
     */
    boolean dataPrepared = false;
    /**
     * Null until the first successful read; after that the value is kept for the life of this
     * object, so later changes to the preference do not affect it.
     */
    private Boolean thirdPartyCheckEnabled = null;

    public UrlFirewall() {
    }

    /**
     * Returns the cached lists when a successful fetch has happened and the recorder says no
     * refetch is due; otherwise it runs saved-merge, remote-merge and apply in that order on a
     * fresh empty UrlSafeData, then returns whatever the reference holds. That may be null if
     * nothing has been applied yet.
     */
    private UrlSafeData fetchSafeData() {
        if (cacheValid && !fetchRecorder.shouldRefetch()) {
            return safeDataRef.get();
        }

        Log.e(TAG, "fetch safe data...");

        XModuleCenter.moduleForProtocol(PExecutor.class).flow(UrlSafeData.class)
                .step(new MergeSavedListStep(this))
                .step(new MergeRemoteListStep(this))
                .step(new ApplyListStep(this))
                .whenException(new FetchFailureHandler(this)).start(new UrlSafeData());

        return safeDataRef.get();
    }

    /**
     * Adds every entry of the bean into the matching set of the data being built; null or empty
     * lists are skipped, and the sets drop duplicates, so merging the saved copy and then an
     * identical remote copy leaves each entry once.
     */
    void mergeBean(UrlSafeData singleAppData, UrlSafeBean urlSafeBean) {
        if (singleAppData == null || urlSafeBean == null) {
            return;
        }

        if (urlSafeBean.whitelist != null && !urlSafeBean.whitelist.isEmpty()) {
            for (String host : urlSafeBean.whitelist) {
                singleAppData.hostWhiteList.add(host);
            }
        }

        if (urlSafeBean.blacklist != null && !urlSafeBean.blacklist.isEmpty()) {
            for (String host : urlSafeBean.blacklist) {
                singleAppData.hostBlackList.add(host);
            }
        }

        if (urlSafeBean.schemeWhitelist != null && !urlSafeBean.schemeWhitelist.isEmpty()) {
            for (String scheme : urlSafeBean.schemeWhitelist) {
                singleAppData.schemeWhiteList.add(scheme);
            }
        }

        if (urlSafeBean.schemeBlacklist != null && !urlSafeBean.schemeBlacklist.isEmpty()) {
            for (String scheme : urlSafeBean.schemeBlacklist) {
                singleAppData.schemeBlackList.add(scheme);
            }
        }

        if (urlSafeBean.whiteUserNickList != null && urlSafeBean.whiteUserNickList.size() > 0) {
            singleAppData.whiteUserNickList.addAll(urlSafeBean.whiteUserNickList);
        }

        if (urlSafeBean.thirdPartyList != null && !urlSafeBean.thirdPartyList.isEmpty()) {
            singleAppData.thirdPartyList.addAll(urlSafeBean.thirdPartyList);
        }
    }

    /**
     * For http and https only, puts a leading dot before a host with fewer than three labels. For
     * example "example.com" becomes ".example.com", while "m.example.com" and any host under other
     * schemes are returned unchanged.
     */
    private String normalizeHost(String scheme, String host) {
        if ("http".equals(scheme) || "https".equals(scheme)) {
            String normalizedHost = host;

            String[] paths = host.split("\\.");
            if (paths != null && paths.length < 3 && host.length() > 0) {
                normalizedHost = "." + host;
            }

            return normalizedHost;
        } else {
            return host;
        }
    }

    /**
     * Case-insensitive match of a host against a pattern after stripping leading dots from both,
     * so normalized and raw forms compare alike. "M.Example.com" matches ".example.com" through
     * the suffix rule, but "badexample.com" does not, because the suffix must start with a dot.
     */
    private boolean hostMatches(String host, String pattern) {
        if (host == null || pattern == null) {
            return false;
        }

        String h = host.toLowerCase();
        String p = pattern.toLowerCase();
        while (h.startsWith(".")) {
            h = h.substring(1);
        }
        while (p.startsWith(".")) {
            p = p.substring(1);
        }

        return h.equals(p) || h.endsWith("." + p);
    }

    /**
     * On the first call it reads the locally stored switch, defaulting to true, and asks remote
     * config to fetch a fresh value that the saver only writes back to the preference. If anything
     * throws, the error is rethrown in debug builds; otherwise the method returns true without
     * caching, so the next call tries again.
     */
    private boolean isThirdPartyCheckEnabled() {
        if (thirdPartyCheckEnabled != null) {
            return thirdPartyCheckEnabled;
        }

        try {
            final SharedPreferences pref = XModuleCenter.getApplication()
                    .getSharedPreferences("enable_tp_v", Context.MODE_PRIVATE);
            thirdPartyCheckEnabled = pref.getBoolean("enable_tp_v", true);

            XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("android_switch_high",
                    "enable_third_party_verification", null, new ThirdPartySwitchSaver(this, pref));

            return thirdPartyCheckEnabled;
        } catch (Throwable e) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw e;
            }
        }

        return true;
    }

    /**
     * Remote switch that defaults to false; it chooses between the interrupter screen and the
     * system browser for unsafe URLs.
     */
    private boolean isInterruptEnabled() {
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("android_switch_high",
                "unsafeurl_action_interrupter", false);
    }

    /**
     * Warm-up run in the idle init phase: the isSafe call makes the first list fetch happen,
     * except in the PreRelease environment, where isSafe returns before fetching.
     */
    @ExecInit(phase = "idle")
    public static void prepare(Application app) {
        XModuleCenter.moduleForProtocol(PUrlFirewall.class).isSafe("fleamarket://home");
    }

    /**
     * Exact, case-sensitive lookup; returns false when no data has been loaded.
     */
    public boolean isNickWhitelisted(UrlSafeData safeData, String nick) {
        if (safeData != null && safeData.whiteUserNickList != null) {
            return safeData.whiteUserNickList.contains(nick);
        }

        return false;
    }

    @Override
    public Intent createSafeInterrupterIntent(Context context, String originUrl) {
        if (isInterruptEnabled()) {
            Intent intent = new Intent();
            intent.setClass(context, UrlFirewallActivity.class);
            intent.putExtra("url", originUrl);

            // 如果不是Activity需要放在新任务栈下面
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originUrl));

            // 如果不是Activity需要放在新任务栈下面
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            return intent;
        }
    }

    @Override
    public void execAfterDataPrepared(final Runnable runnable, long delay) {
        if (dataPrepared) {
            runnable.run();
        } else {
            fetchSafeData();
            XModuleCenter.moduleForProtocol(PExecutor.class).run(new WaitForDataTask(this, runnable, delay));
        }
    }

    @Override
    public boolean isNotSafeOpenInterrupter(Context context, String originUrl) {
        if (!isSafe(originUrl) && !isThirdPartyUrl(originUrl)) {
            if (isInterruptEnabled()) {
                context.startActivity(createSafeInterrupterIntent(context, originUrl));
            } else {
                openUrlWithSystemBrowser(context, originUrl);
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean isSafe(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return true;
        }

        try {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class) == ApiEnv.PreRelease) {
                return true;
            }

            URI uri = null;
            try {
                uri = URI.create(originUrl);
            } catch (Throwable e) {
                try {
                    int indexOfQuestionMark = originUrl.indexOf("?");
                    if (indexOfQuestionMark > 0) {
                        uri = URI.create(originUrl.substring(0, indexOfQuestionMark));
                    }
                } catch (Throwable e2) {
                }
            }

            if (uri == null) {
                return false;
            }

            UrlSafeData tempData = fetchSafeData();
            if (XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().isLogin()
                    && isNickWhitelisted(tempData,
                            XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick())) {
                return true;
            }

            if (tempData != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if (!TextUtils.isEmpty(scheme) && tempData.schemeWhiteList != null && !tempData.schemeWhiteList.isEmpty()
                        && tempData.schemeWhiteList.contains(scheme)) {
                    return true;
                }

                String normalizedHost = normalizeHost(scheme, host);

                if (!TextUtils.isEmpty(normalizedHost) && tempData.hostWhiteList != null
                        && !tempData.hostWhiteList.isEmpty()) {
                    for (String whiteHost : tempData.hostWhiteList) {
                        whiteHost = normalizeHost(scheme, whiteHost);

                        if (hostMatches(normalizedHost, whiteHost)) {
                            return true;
                        }
                    }

                    // 命中不了白名单
                    return false;
                } else {
                    return false;
                }
            }

            return true;
        } catch (Throwable e) {
            Log.e(TAG, "UrlFirewall.isSafe exception", e);
        }

        return false;
    }

    @Override
    public boolean isSafeScheme(String scheme) {
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }

        UrlSafeData tempData = fetchSafeData();

        if (tempData == null) {
            return true;
        }

        if (tempData.schemeWhiteList == null || tempData.schemeWhiteList.isEmpty()) {
            // 不支持scheme直接拦截掉
            return false;
        }

        return tempData.schemeWhiteList.contains(scheme);
    }

    @Override
    public boolean isThirdPartyUrl(String originUrl) {
        if (!isThirdPartyCheckEnabled()) {
            return false;
        }

        if (TextUtils.isEmpty(originUrl)) {
            return true;
        }

        try {
            UrlSafeData tempData = fetchSafeData();
            if (tempData == null || tempData.thirdPartyList == null) {
                return false;
            }

            if (tempData.thirdPartyList.isEmpty()) {
                return false;
            }

            URI uri = null;
            try {
                uri = URI.create(originUrl);
            } catch (Throwable e) {
                try {
                    int indexOfQuestionMark = originUrl.indexOf("?");
                    if (indexOfQuestionMark > 0) {
                        uri = URI.create(originUrl.substring(0, indexOfQuestionMark));
                    }
                } catch (Throwable e2) {
                }
            }

            if (uri == null) {
                return false;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();
            host = normalizeHost(scheme, host);

            if (!TextUtils.isEmpty(host)) {
                for (String thirdPartyHost : tempData.thirdPartyList) {
                    thirdPartyHost = normalizeHost(scheme, thirdPartyHost);

                    if (hostMatches(host, thirdPartyHost)) {
                        return true;
                    }
                }

                // 命中不了第三方的域名
                return false;
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Debug builds rethrow so problems show up during development; release builds log and
            // report the URL as not third-party.
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw e;
            }

            Log.e(TAG, "UrlFirewall.isThirdPartyUrl exception", e);
        }

        return false;
    }

    @Override
    public boolean isUnsafe(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return false;
        }

        URI uri = null;
        try {
            uri = URI.create(originUrl);
        } catch (Throwable e) {
        }
        if (uri == null) {
            return false;
        }

        try {
            UrlSafeData tempData = fetchSafeData();

            if (tempData != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if (!TextUtils.isEmpty(scheme) && tempData.schemeBlackList != null
                        && !tempData.schemeBlackList.isEmpty() && tempData.schemeBlackList.contains(scheme)) {
                    return true;
                }

                if (!TextUtils.isEmpty(host) && tempData.hostBlackList != null && !tempData.hostBlackList.isEmpty()) {
                    for (String blackHost : tempData.hostBlackList) {
                        if (hostMatches(host, blackHost)) {
                            // 命中黑名单
                            return true;
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }

            return false;
        } catch (Throwable e) {
            Log.e(TAG, "UrlFirewall.isUnsafe exception", e);
        }

        return false;
    }

    @Override
    public boolean isUrl(String url) {

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        URI uri = null;
        try {
            uri = URI.create(url);
        } catch (Throwable e) {
        }

        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean openUrlWithSystemBrowser(Context context, String originUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originUrl));

        // 如果不是Activity需要放在新任务栈下面
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            Log.d(TAG, "openUrlWithSystemBrowser url=" + originUrl);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "openUrlWithSystemBrowser url=" + originUrl + " exception:\n" + android.util.Log.getStackTraceString(e));
        }

        return false;
    }

    @Override
    public boolean prepared() {
        return dataPrepared;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void showSafeWarningPopup(Activity activity, String url, final SafePopupCallback safePopupCallback) {
        if (activity == null) {
            return;
        }

        View contentView = LayoutInflater.from(activity).inflate(R.layout.xyrouter_popup_urlfirewall_alert, null);
        Button left_btn = (Button) contentView.findViewById(R.id.cancel);
        Button right_btn = (Button) contentView.findViewById(R.id.confirm);

        TextView content = (TextView) contentView.findViewById(R.id.xy_router_autochat_tips_part1);
        String text = content.getText().toString();
        text = text.replace("()", "(" + url + ")");
        content.setText(text);
        int screenWidth = DensityUtil.getScreenWidth(XModuleCenter.getApplication());

        int width = (int) (screenWidth * 0.82);
        if (width == 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        popupWindow.showAsDropDown(activity.getWindow().getDecorView());
        popupWindow.setOutsideTouchable(false);

        left_btn.setOnClickListener(new PopupCancelClick(this, safePopupCallback, popupWindow));
        right_btn.setOnClickListener(new PopupConfirmClick(this, safePopupCallback, popupWindow, url));
    }

    /**
     * 取名单出错：保留原有名单，稍后重试；等待中的跳转照常进行
     */
    static class FetchFailureHandler implements XFlow.ExceptionHandler<UrlSafeData> {

        /**
         * Only the failure counter and the prepared flag are touched here, so safeDataRef and
         * cacheValid keep their earlier values.
         */
        private final UrlFirewall firewall;

        FetchFailureHandler(UrlFirewall firewall) {
            this.firewall = firewall;
        }

        @Override
        public void onException(UrlSafeData data, Throwable e) {
            // Setting the flag inside the lock and notifying releases WaitForDataTask instances so
            // they do not sit out their full delay; they then report success even though no new
            // lists were applied.
            android.util.Log.e("UrlFirewall", "fetch url safe data failed", e);
            firewall.fetchRecorder.recordFailure();
            synchronized (firewall.lock) {
                firewall.dataPrepared = true;
                firewall.lock.notifyAll();
            }
        }
    }

    /**
     * 最后一步：启用新名单，通知等待名单的跳转
     */
    static class ApplyListStep implements XFlow.Step<UrlSafeData> {

        private final UrlFirewall firewall;

        ApplyListStep(UrlFirewall firewall) {
            this.firewall = firewall;
        }

        @Override
        public UrlSafeData run(UrlSafeData data) throws Exception {
            // The data is published and cacheValid is set before waiters are woken, so any task
            // released by notifyAll reads the new lists through fetchSafeData.
            firewall.safeDataRef.set(data);
            firewall.cacheValid = true;
            firewall.fetchRecorder.recordSuccess();
            synchronized (firewall.lock) {
                firewall.dataPrepared = true;
                firewall.lock.notifyAll();
            }
            return data;
        }
    }

    /**
     * 第二步：合并远端配置 android_switch_high / url_safe_list 下发的名单，并保存到本地供下次启动使用
     */
    static class MergeRemoteListStep implements XFlow.Step<UrlSafeData> {

        private final UrlFirewall firewall;

        MergeRemoteListStep(UrlFirewall firewall) {
            this.firewall = firewall;
        }

        @Override
        public UrlSafeData run(UrlSafeData data) throws Exception {
            // Reads the remote value under the same key that the saved copy uses. A JSON parse
            // error throws before the local save, so a malformed remote list is never persisted
            // and the flow ends in FetchFailureHandler.
            String remote = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                    .getValue("android_switch_high", MergeSavedListStep.PREF_KEY, "");
            if (!TextUtils.isEmpty(remote)) {
                firewall.mergeBean(data, JSON.parseObject(remote, UrlSafeBean.class));
                // The raw string is stored so that MergeSavedListStep merges it on the next start,
                // before remote config has answered.
                XModuleCenter.getApplication().getSharedPreferences(MergeSavedListStep.PREF_NAME, Context.MODE_PRIVATE)
                        .edit().putString(MergeSavedListStep.PREF_KEY, remote).apply();
            }
            return data;
        }
    }

    /**
     * 第一步：合并上次保存在本地的名单
     */
    static class MergeSavedListStep implements XFlow.Step<UrlSafeData> {

        static final String PREF_NAME = "url_firewall";
        static final String PREF_KEY = "url_safe_list";

        private final UrlFirewall firewall;

        MergeSavedListStep(UrlFirewall firewall) {
            this.firewall = firewall;
        }

        @Override
        public UrlSafeData run(UrlSafeData data) throws Exception {
            // A missing or empty saved string leaves the data untouched. Malformed saved JSON
            // throws, which skips the remote step and sends the flow to FetchFailureHandler.
            String cached = XModuleCenter.getApplication()
                    .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_KEY, null);
            if (!TextUtils.isEmpty(cached)) {
                firewall.mergeBean(data, JSON.parseObject(cached, UrlSafeBean.class));
            }
            return data;
        }
    }

    /**
     * 远端的第三方校验开关存入本地，下次启动生效
     */
    static class ThirdPartySwitchSaver implements OnValueFetched {

        private final UrlFirewall firewall;
        private final SharedPreferences pref;

        ThirdPartySwitchSaver(UrlFirewall firewall, SharedPreferences pref) {
            this.firewall = firewall;
            this.pref = pref;
        }

        @Override
        public void onFetched(String value) {
            if (!TextUtils.isEmpty(value)) {
                pref.edit().putBoolean("enable_tp_v", Boolean.parseBoolean(value.trim())).apply();
            }
        }

        @Override
        public void onFetchFailed(Object object) {
        }
    }

    /**
     * 提示框的取消按钮
     */
    static class PopupCancelClick implements View.OnClickListener {

        private final UrlFirewall firewall;
        private final SafePopupCallback callback;
        private final PopupWindow popupWindow;

        PopupCancelClick(UrlFirewall firewall, SafePopupCallback callback, PopupWindow popupWindow) {
            this.firewall = firewall;
            this.callback = callback;
            this.popupWindow = popupWindow;
        }

        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * 提示框的继续访问按钮
     */
    static class PopupConfirmClick implements View.OnClickListener {

        private final UrlFirewall firewall;
        private final SafePopupCallback callback;
        private final PopupWindow popupWindow;
        private final String url;

        PopupConfirmClick(UrlFirewall firewall, SafePopupCallback callback, PopupWindow popupWindow, String url) {
            this.firewall = firewall;
            this.callback = callback;
            this.popupWindow = popupWindow;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            if (callback != null) {
                callback.onConfirm(url);
            }
        }
    }

    /**
     * 在后台等名单准备好，最多等delay毫秒，然后在主线程执行；
     * 是UrlFirewallRequestCallback时按是否准备好回调成功或失败
     */
    static class WaitForDataTask implements Runnable {

        /**
         * Upper bound for each wait, so the deadline is rechecked at least every 50 ms even if no
         * notifyAll arrives.
         */
        private static final long POLL_INTERVAL = 50;

        private final UrlFirewall firewall;
        private final Runnable runnable;
        private final long delay;

        WaitForDataTask(UrlFirewall firewall, Runnable runnable, long delay) {
            this.firewall = firewall;
            this.runnable = runnable;
            this.delay = delay;
        }

        @Override
        public void run() {
            long deadline = SystemClock.elapsedRealtime() + delay;
            synchronized (firewall.lock) {
                while (!firewall.dataPrepared && SystemClock.elapsedRealtime() < deadline) {
                    try {
                        firewall.lock.wait(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // The flag is captured here so the UI-thread callback acts on the state at the moment
            // waiting ended, not on a later value.
            final boolean prepared = firewall.dataPrepared;
            XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(new Runnable() {
                @Override
                public void run() {
                    // Callback-style runnables get onActionSuccess when the data is ready and
                    // onFail with the delay when it is not; any other runnable is simply run,
                    // ready or not.
                    if (runnable instanceof PUrlFirewall.UrlFirewallRequestCallback) {
                        PUrlFirewall.UrlFirewallRequestCallback callback = (PUrlFirewall.UrlFirewallRequestCallback) runnable;
                        if (prepared) {
                            callback.onActionSuccess(true, true);
                        } else {
                            callback.onFail("url firewall data not prepared in " + delay + "ms", null);
                        }
                    } else {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * 名单拉取的时间：成功后十分钟内不再拉取，失败后一分钟可以重试
     */
    static class FetchRecorder {

        static final long REFETCH_GAP = 10 * 60 * 1000L;
        static final long RETRY_GAP = 60 * 1000L;

        private long lastSuccess = -1;
        private long lastFailure = -1;

        /**
         * Within 10 minutes of a success it always returns false. After that it returns true
         * unless a failure happened less than a minute ago. Example: success at 0 and at 11
         * minutes → true; failure at 20 minutes → false at 20.5 minutes and true again at 21.
         */
        synchronized boolean shouldRefetch() {
            long now = SystemClock.elapsedRealtime();
            if (lastSuccess >= 0 && now - lastSuccess < REFETCH_GAP) {
                return false;
            }
            return lastFailure < 0 || now - lastFailure >= RETRY_GAP;
        }

        synchronized void recordSuccess() {
            // A success clears the failure time, so only failures after this success can delay the
            // next refetch.
            lastSuccess = SystemClock.elapsedRealtime();
            lastFailure = -1;
        }

        synchronized void recordFailure() {
            lastFailure = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 下发的一份防火墙名单（JSON）
     */
    public static class UrlSafeBean implements Serializable {
        /**
         * Any of these lists may be null or missing from the JSON; mergeBean skips those.
         */
        public List<String> whitelist;
        public List<String> blacklist;
        public List<String> schemeWhitelist;
        public List<String> schemeBlacklist;
        public List<String> whiteUserNickList;
        public List<String> thirdPartyList;
    }

    /**
     * 合并后的防火墙名单
     */
    static class UrlSafeData {
        /**
         * Synchronized insertion-ordered sets; a fresh instance is filled on each fetch and only
         * then published through safeDataRef.
         */
        final Set<String> hostWhiteList = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> hostBlackList = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> schemeWhiteList = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> schemeBlackList = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> whiteUserNickList = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> thirdPartyList = Collections.synchronizedSet(new LinkedHashSet<String>());
    }
}
