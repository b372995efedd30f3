/*
 * Supplies the release build's environment: fixed values for the API, login, WindVane and UT A/B
 * environments, fixed platform keys and channel, page addresses built on the H5 and market hosts,
 * and the version name and code read lazily from the app's package. The version values stay cached
 * in fields until resetVersion clears them, and getTtid and getUserAgent derive their strings from
 * getVersion. Every method is an instance method that a subclass may override, as
 * SwitchableEnvProperties extends this class.
 */
package com.taobao.idlefish.envconfig;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.taobao.windvane.config.EnvEnum;

import com.alibaba.ut.abtest.UTABEnvironment;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.login.LoginEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * Configuration of the release environment: the app's version read from its package, the keys the
 * app is registered under with each platform, and the pages of the release hosts.
 */
public class EnvProperties {

    protected static final String H5_HOST = "https://h5.example";
    protected static final String MARKET_HOST = "https://market.example";

    private String mVersion;
    private int mVersionCode;

    public ApiEnv getEnv() {
        return ApiEnv.Release;
    }

    public LoginEnv getLoginEnvType() {
        return LoginEnv.Release;
    }

    public EnvEnum getWindVaneEnv() {
        return EnvEnum.ONLINE;
    }

    public UTABEnvironment getUTABEnv() {
        return UTABEnvironment.Product;
    }

    /**
     * Looks up the app's package info through XModuleCenter; any failure of the lookup yields
     * null, which the version getters turn into an empty name or code 0.
     */
    private PackageInfo packageInfo() {
        Application app = XModuleCenter.getApplication();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getVersion() {
        // Cached after the first read; a missing package info or version name caches an empty
        // string, so the package is not queried again until resetVersion.
        if (mVersion == null) {
            PackageInfo info = packageInfo();
            mVersion = info == null || info.versionName == null ? "" : info.versionName;
        }
        return mVersion;
    }

    public int getVersionCode() {
        // 0 means not yet read, so a package whose version code is 0 is read again on every call.
        if (mVersionCode == 0) {
            PackageInfo info = packageInfo();
            mVersionCode = info == null ? 0 : info.versionCode;
        }
        return mVersionCode;
    }

    /** Reads the version from the package again. */
    public void resetVersion() {
        mVersion = null;
        mVersionCode = 0;
    }

    /** The release hosts are fixed. */
    public void setHost() {
    }

    public Boolean getDebug() {
        Application app = XModuleCenter.getApplication();
        // True only when the application is known and its manifest flags mark it debuggable; the
        // boxed Boolean returned is never null.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getChannal() {
        return "10000";
    }

    public String getTtid() {
        // Joins channel and version name: with version name V this gives
        // 10000@fleamarket_android_V.
        return getChannal() + "@fleamarket_android_" + getVersion();
    }

    public String getUserAgent(String packageName) {
        // For package name P and version V the result is P/V (Android;
        // 10000@fleamarket_android_V).
        return packageName + "/" + getVersion() + " (Android; " + getTtid() + ")";
    }

    public boolean needSPDY() {
        return true;
    }

    public String getAppKey() {
        return "00000001";
    }

    public String getSignKey() {
        return "00000001";
    }

    public String getAlipyAppId() {
        return "00000002";
    }

    public String getWeixinAppKey() {
        return "wx0000000000000001";
    }

    public String getQQAppKey() {
        return "00000003";
    }

    public String getDingtalkAppKey() {
        return "dingoa0000000001";
    }

    public String getSinaAppKey() {
        return "00000004";
    }

    public String getSinaRedirectUrl() {
        return MARKET_HOST + "/sina/callback";
    }

    public String getLaiwangAppID() {
        return "00000005";
    }

    public String getLaiwangSecretID() {
        return "00000005";
    }

    public String getFeiliaoAppId() {
        return "00000006";
    }

    public String getMeizuAppId() {
        return "00000007";
    }

    public String getMeizuAppKey() {
        return "00000007";
    }

    public String getXiaomiId() {
        return "00000008";
    }

    public String getXiaomiKey() {
        return "00000008";
    }

    public String getOppoAppKey() {
        return "00000009";
    }

    public String getOppoAppSecret() {
        return "00000009";
    }

    public String getGoogleSendId() {
        return "00000010";
    }

    public String getGoogleAppId() {
        return "00000010";
    }

    public String getUCSDKAppKey() {
        return "00000011";
    }

    public String getHttpUrl() {
        // Gateway and long-link addresses both take their host from getEnv, so a subclass that
        // returns another ApiEnv moves both.
        return "https://" + getEnv().getHost() + "/gw/";
    }

    public String getLwpURI() {
        return "wss://" + getEnv().getHost() + "/lwp";
    }

    public String getAlipyUrl() {
        return H5_HOST + "/alipay/bind.html?";
    }

    public String getAlipayHelpUrl() {
        return H5_HOST + "/alipay/help.html";
    }

    public String getAlipayConfirmUrl() {
        return H5_HOST + "/alipay/confirm.html?";
    }

    public String getReportCenterUrl() {
        return H5_HOST + "/report/index.html";
    }

    public String getNewReportCenterUrl() {
        return MARKET_HOST + "/app/report/index.html";
    }

    public String getItemDetailUrl() {
        return MARKET_HOST + "/item.htm?id=";
    }

    public String getAvatarUrl(String userId) {
        return "http://cdn.example/avatar/getAvatar.do?userId=" + userId;
    }

    public String getAvatarUrlSNS(String url) {
        return url;
    }

    public String getAvatarUrlByNick(String nick) {
        // The nick is percent-encoded so characters such as spaces or ampersands cannot break the
        // query; the user id and group id variants append their value unencoded.
        return "http://cdn.example/avatar/getAvatar.do?userNick=" + Uri.encode(nick);
    }

    public String getItemPicUrl(String originUrl) {
        return originUrl;
    }

    public String getPondGroupAvatarUrl(long groupId) {
        return "http://cdn.example/avatar/getPondAvatar.do?groupId=" + groupId;
    }

    public String getChannelUrl() {
        return MARKET_HOST + "/app/channel/index.html";
    }

    public String getAddPondUrl() {
        return MARKET_HOST + "/app/pond/add.html";
    }

    /**
     * The order id is appended without encoding; the buyer and seller pages differ only in path.
     */
    public String buyRefund(String orderId) {
        return H5_HOST + "/refund/buyer.html?orderId=" + orderId;
    }

    public String sellRefund(String orderId) {
        return H5_HOST + "/refund/seller.html?orderId=" + orderId;
    }

    public String getCoinMoreListUrl() {
        return MARKET_HOST + "/app/coin/list.html";
    }

    public String getDepositUrl() {
        return H5_HOST + "/deposit/index.html";
    }

    public String sesameUrl(String from) {
        return H5_HOST + "/sesame/index.html?from=" + from;
    }

    public String getUserLevelUrl(String userId) {
        return MARKET_HOST + "/app/user/level.html?userId=" + userId;
    }

    public String getUserLevelUrlByUserId(String userId) {
        // Same page as getUserLevelUrl, so overriding that method changes both.
        return getUserLevelUrl(userId);
    }
}
