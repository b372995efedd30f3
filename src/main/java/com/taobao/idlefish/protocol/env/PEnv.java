/*
 * Exposes build and runtime environment values as a Protocol. Most methods are getters for version
 * data, channel, per-service app ids and keys, and service URLs. Some URL getters take an order
 * id, user id, nick, group id or origin URL. setHost and resetVersion are the only void methods,
 * and both take no arguments. getTypeBasedEnv is a generic lookup keyed by a Class.
 */
package com.taobao.idlefish.protocol.env;

import com.taobao.idlefish.protocol.Protocol;

public interface PEnv extends Protocol {

    public String getVersion();

    public int getVersionCode();

    public String getTtid();

    public String getChannal();

    public String getUserAgent(String packageName);

    /**
     * Returns a boxed Boolean, unlike the other flags, so callers that unbox it must handle a
     * possible null.
     */
    public Boolean getDebug();

    String getMeizuAppId();

    String getMeizuAppKey();

    String getXiaomiId();

    String getXiaomiKey();

    String getOppoAppKey();

    String getOppoAppSecret();

    public String getAlipyAppId();

    String getHttpUrl();

    String getLwpURI();

    String getFeiliaoAppId();

    String getAppKey();

    String getWeixinAppKey();

    String getQQAppKey();

    String getDingtalkAppKey();

    String getGoogleSendId();

    String getGoogleAppId();

    String getSignKey();

    String getReportCenterUrl();

    String getItemDetailUrl();

    String getAvatarUrl(String userId);

    String getAvatarUrlSNS(String url);

    String getAvatarUrlByNick(String nick);

    String getItemPicUrl(String originUrl);

    String getPondGroupAvatarUrl(long groupId);

    public String getChannelUrl();

    public String getAddPondUrl();

    public String buyRefund(String orderId);
    
    public String sellRefund(String orderId);

    public String getAlipayHelpUrl();

    public String getAlipayConfirmUrl();

    public boolean getMockAble();

    public String getCoinMoreListUrl();

    /**
     * Takes no arguments and returns nothing, so its effect shows only through later calls to the
     * getters.
     */
    public void setHost();

    public void resetVersion();

    public boolean isSwitchable();

    public String getLaiwangAppID();

    public String getLaiwangSecretID();

    public String getSinaAppKey();

    public String getSinaRedirectUrl();

    public String getUCSDKAppKey();

    public boolean needSPDY();

    public String getDepositUrl();

    public String sesameUrl(String from);

    public boolean isTheAppstoreVersion();

    /**
     * True for a release build, false for a debug one.
     */
    public boolean isRelease();
    public String getAlipyUrl();
    public String getNewReportCenterUrl();

    public String getUserLevelUrl(String userId);
    public String getUserLevelUrlByUserId(String userId);

    /**
     * The return type is inferred from the Class argument; for example, passing String.class
     * yields a String.
     */
    public <T> T getTypeBasedEnv(Class<T> clazz);

}
