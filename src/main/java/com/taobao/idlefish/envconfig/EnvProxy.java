/*
 * Implements PEnv by forwarding almost every call to one EnvProperties object obtained when the
 * class loads, so all environment URLs, keys and version values come from that object. A few
 * methods add their own logic. getTypeBasedEnv picks an environment value by the requested class,
 * isRelease negates getDebug, and isSwitchable checks whether the properties object is a
 * SwitchableEnvProperties. isTheAppstoreVersion compares the local version with a value fetched
 * from PRemoteConfigs; AppstoreVersionCallback writes that value into mCurrentAppstoreVersion.
 */
package com.taobao.idlefish.envconfig;

import android.app.Application;
import android.taobao.windvane.config.EnvEnum;
import android.text.TextUtils;

import com.alibaba.ut.abtest.UTABEnvironment;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.android.envconfig.api.EnvConfig;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.LoginEnv;
import com.taobao.idlefish.protocol.remoteconfig.OnValueFetched;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xframework.archive.NoProguard;
import com.taobao.idlefish.xmc.XModuleCenter;

@FishModule(protocol = "com.taobao.idlefish.protocol.env.PEnv")
public class EnvProxy implements PEnv, NoProguard {
    /**
     * The field is static, so every EnvProxy instance shares it. EnvConfig.e is called once, for
     * EnvProperties.class, when the class is initialized.
     */
    private static EnvProperties ENV_PROPERTIES = ((EnvProperties) EnvConfig.e(EnvProperties.class));
    /**
     * Null until isTheAppstoreVersion first runs with remote configs ready. From then on it holds
     * the local version until the callback replaces it with a non-empty remote value.
     */
    private String mCurrentAppstoreVersion = null;

    @Override
    public String buyRefund(String orderId) {
        return ENV_PROPERTIES.buyRefund(orderId);
    }

    @Override
    public String getAddPondUrl() {
        return ENV_PROPERTIES.getAddPondUrl();
    }

    @Override
    public String getAlipayConfirmUrl() {
        return ENV_PROPERTIES.getAlipayConfirmUrl();
    }

    @Override
    public String getAlipayHelpUrl() {
        return ENV_PROPERTIES.getAlipayHelpUrl();
    }

    @Override
    public String getAlipyAppId() {
        return ENV_PROPERTIES.getAlipyAppId();
    }

    @Override
    public String getAlipyUrl() {
        return ENV_PROPERTIES.getAlipyUrl();
    }

    @Override
    public String getAppKey() {
        return ENV_PROPERTIES.getAppKey();
    }

    @Override
    public String getAvatarUrl(String userId) {
        return ENV_PROPERTIES.getAvatarUrl(userId);
    }

    @Override
    public String getAvatarUrlByNick(String nick) {
        return ENV_PROPERTIES.getAvatarUrlByNick(nick);
    }

    @Override
    public String getAvatarUrlSNS(String url) {
        return ENV_PROPERTIES.getAvatarUrlSNS(url);
    }

    @Override
    public String getChannal() {
        return ENV_PROPERTIES.getChannal();
    }

    @Override
    public String getChannelUrl() {
        return ENV_PROPERTIES.getChannelUrl();
    }

    @Override
    public String getCoinMoreListUrl() {
        return ENV_PROPERTIES.getCoinMoreListUrl();
    }

    @Override
    public Boolean getDebug() {
        return ENV_PROPERTIES.getDebug();
    }

    @Override
    public String getDepositUrl() {
        return ENV_PROPERTIES.getDepositUrl();
    }

    @Override
    public String getDingtalkAppKey() {
        return ENV_PROPERTIES.getDingtalkAppKey();
    }

    @Override
    public String getFeiliaoAppId() {
        return ENV_PROPERTIES.getFeiliaoAppId();
    }

    @Override
    public String getGoogleAppId() {
        return ENV_PROPERTIES.getGoogleAppId();
    }

    @Override
    public String getGoogleSendId() {
        return ENV_PROPERTIES.getGoogleSendId();
    }

    @Override
    public String getHttpUrl() {
        return ENV_PROPERTIES.getHttpUrl();
    }

    @Override
    public String getItemDetailUrl() {
        return ENV_PROPERTIES.getItemDetailUrl();
    }

    @Override
    public String getItemPicUrl(String originUrl) {
        return ENV_PROPERTIES.getItemPicUrl(originUrl);
    }

    @Override
    public String getLaiwangAppID() {
        return ENV_PROPERTIES.getLaiwangAppID();
    }

    @Override
    public String getLaiwangSecretID() {
        return ENV_PROPERTIES.getLaiwangSecretID();
    }

    @Override
    public String getLwpURI() {
        return ENV_PROPERTIES.getLwpURI();
    }

    @Override
    public String getMeizuAppId() {
        return ENV_PROPERTIES.getMeizuAppId();
    }

    @Override
    public String getMeizuAppKey() {
        return ENV_PROPERTIES.getMeizuAppKey();
    }

    /**
     * Always true, whatever the properties object holds.
     */
    @Override
    public boolean getMockAble() {
        return true;
    }

    @Override
    public String getNewReportCenterUrl() {
        return ENV_PROPERTIES.getNewReportCenterUrl();
    }

    @Override
    public String getOppoAppKey() {
        return ENV_PROPERTIES.getOppoAppKey();
    }

    @Override
    public String getOppoAppSecret() {
        return ENV_PROPERTIES.getOppoAppSecret();
    }

    @Override
    public String getPondGroupAvatarUrl(long pondId) {
        return ENV_PROPERTIES.getPondGroupAvatarUrl(pondId);
    }

    @Override
    public String getQQAppKey() {
        return ENV_PROPERTIES.getQQAppKey();
    }

    @Override
    public String getReportCenterUrl() {
        return ENV_PROPERTIES.getReportCenterUrl();
    }

    @Override
    public String getSignKey() {
        return ENV_PROPERTIES.getSignKey();
    }

    @Override
    public String getSinaAppKey() {
        return ENV_PROPERTIES.getSinaAppKey();
    }

    @Override
    public String getSinaRedirectUrl() {
        return ENV_PROPERTIES.getSinaRedirectUrl();
    }

    @Override
    public String getTtid() {
        return ENV_PROPERTIES.getTtid();
    }

    /**
     * Maps four class tokens to the matching environment value: ApiEnv, LoginEnv, the WindVane
     * EnvEnum and UTABEnvironment. Any other class throws a RuntimeException when getDebug is
     * true, so a wrong type fails at once. Otherwise it returns null; for example
     * getTypeBasedEnv(String.class) returns null when getDebug is false.
     */
    @Override
    public <T> T getTypeBasedEnv(Class<T> cls) {
        if (cls == ApiEnv.class) {
            return (T) ENV_PROPERTIES.getEnv();
        }
        if (cls == LoginEnv.class) {
            return (T) ENV_PROPERTIES.getLoginEnvType();
        }
        if (cls == EnvEnum.class) {
            return (T) ENV_PROPERTIES.getWindVaneEnv();
        }
        if (cls == UTABEnvironment.class) {
            return (T) ENV_PROPERTIES.getUTABEnv();
        }
        if (getDebug()) {
            throw new RuntimeException("error clazz type...check in getTypeBasedEnv...");
        }
        return null;
    }

    @Override
    public String getUCSDKAppKey() {
        return ENV_PROPERTIES.getUCSDKAppKey();
    }

    @Override
    public String getUserAgent(String packageName) {
        return ENV_PROPERTIES.getUserAgent(packageName);
    }

    @Override
    public String getUserLevelUrl(String userId) {
        return ENV_PROPERTIES.getUserLevelUrl(userId);
    }

    @Override
    public String getUserLevelUrlByUserId(String userId) {
        return ENV_PROPERTIES.getUserLevelUrlByUserId(userId);
    }

    @Override
    public String getVersion() {
        return ENV_PROPERTIES.getVersion();
    }

    @Override
    public int getVersionCode() {
        return ENV_PROPERTIES.getVersionCode();
    }

    @Override
    public String getWeixinAppKey() {
        return ENV_PROPERTIES.getWeixinAppKey();
    }

    @Override
    public String getXiaomiId() {
        return ENV_PROPERTIES.getXiaomiId();
    }

    @Override
    public String getXiaomiKey() {
        return ENV_PROPERTIES.getXiaomiKey();
    }

    /**
     * The body is empty. The annotation declares PApplicationUtil as an init dependency for the
     * listed processes.
     */
    @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.appinfo.PApplicationUtil"}, phase = "common", process = {"main", "channel", "recoveryModel", "kaleidoscope", "triver"})
    public void init(Application application) {
    }

    @Override
    public boolean isSwitchable() {
        // True only when the properties object loaded at class init is a SwitchableEnvProperties.
        return ENV_PROPERTIES instanceof SwitchableEnvProperties;
    }

    @Override
    public boolean isTheAppstoreVersion() {
        // While remote configs are not ready, the method answers true and caches nothing, so the
        // check is tried again on the next call.
        if (this.mCurrentAppstoreVersion == null) {
            if (!XModuleCenter.moduleReady(PRemoteConfigs.class)) {
                return true;
            }
            // Seeding with the local version makes the comparison below true until a remote value
            // arrives, and keeps later calls from fetching again. The local version is also the
            // default passed to fetchValue. Example: with local "7.0", once the callback stores
            // remote "7.1", calls return false; if the remote value is empty, the field stays
            // "7.0" and calls keep returning true.
            this.mCurrentAppstoreVersion = getVersion();
            XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("currentAppstoreVersion", getVersion(), new AppstoreVersionCallback(this));
        }
        return TextUtils.equals(this.mCurrentAppstoreVersion, getVersion());
    }

    @Override
    public boolean isRelease() {
        // Inverts getDebug, so a false debug flag reports a release.
        return !getDebug();
    }

    @Override
    public boolean needSPDY() {
        return ENV_PROPERTIES.needSPDY();
    }

    @Override
    public void resetVersion() {
        ENV_PROPERTIES.resetVersion();
    }

    @Override
    public String sellRefund(String orderId) {
        return ENV_PROPERTIES.sellRefund(orderId);
    }

    @Override
    public String sesameUrl(String from) {
        return ENV_PROPERTIES.sesameUrl(from);
    }

    @Override
    public void setHost() {
        ENV_PROPERTIES.setHost();
    }

    /**
     * Keeps the appstore version once the remote config hands it over.
     */
    static class AppstoreVersionCallback implements OnValueFetched {
        /**
         * The EnvProxy whose mCurrentAppstoreVersion this callback overwrites.
         */
        private final EnvProxy mEnv;

        AppstoreVersionCallback(EnvProxy env) {
            mEnv = env;
        }

        @Override
        public void onFetched(String value) {
            // Empty or null values are ignored, so the local version seeded before the fetch stays
            // in place.
            if (!TextUtils.isEmpty(value)) {
                mEnv.mCurrentAppstoreVersion = value;
            }
        }

        @Override
        public void onFetchFailed(Object object) {
        }
    }
}
