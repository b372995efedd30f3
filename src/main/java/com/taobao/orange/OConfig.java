/*
 * Holds the initialization settings, built through the nested Builder and passed between
 * components as a Parcelable. Builder starts from the online environment, the TAOBAO server type
 * and the O_XMD update mode. build() copies each field and fills empty probe, data-center and ack
 * hosts from OConstant tables indexed by envMode, choosing the TAOBAO or YOUKU table by
 * serverType. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package com.taobao.orange;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

/**
 * 初始化参数
 */
public final class OConfig implements Parcelable {
    /**
     * 环境模式
     * {@link OConstant.ENV}
     */
    public int envMode;
    /**
     * 应用标识
     */
    public String appKey;
    /**
     * 应用版本
     */
    public String appVersion;
    /**
     * appkey的二次认证密钥
     */
    public String appSecret;
    /**
     * 灰度验证码
     */
    public String authCode;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 服务端类型
     * {@link OConstant.SERVER}
     */
    public int serverType;
    /**
     * 更新模式
     * {@link OConstant.UPDMODE}
     */
    public int updateMode;
    /**
     * 是否降级
     */
    public boolean enableDegrade;
    /**
     * 是否强制更新
     */
    public boolean forceRefresh;
    /**
     * 探测域名
     */
    public String[] probeHosts;
    /**
     * 数据中心地址
     */
    public String dcHost;
    /**
     * 数据中心备份地址
     */
    public String[] dcBackupHosts;
    /**
     * 配置上报备份地址
     */
    public String[] ackBackupHosts;
    /**
     * Primary address for configuration reports; build() fills it from the ACK host tables when it
     * is left empty.
     */
    public String ackHost;

    /**
     * Private so instances come only from Builder.build() or from a Parcel.
     */
    private OConfig() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, including ackHost before ackBackupHosts
     * even though the fields are declared the other way round. Swapping any two reads shifts every
     * later field.
     */
    protected OConfig(Parcel in) {
        envMode = in.readInt();
        appKey = in.readString();
        appVersion = in.readString();
        appSecret = in.readString();
        authCode = in.readString();
        userId = in.readString();
        serverType = in.readInt();
        updateMode = in.readInt();
        // Booleans travel as one byte, nonzero meaning true, matching the writeByte calls below.
        enableDegrade = in.readByte() != 0;
        forceRefresh = in.readByte() != 0;
        // createStringArray returns null when a null array was written, so unset host lists come
        // back as null.
        probeHosts = in.createStringArray();
        dcHost = in.readString();
        dcBackupHosts = in.createStringArray();
        ackHost = in.readString();
        ackBackupHosts = in.createStringArray();
    }

    /**
     * Required by Parcelable; newArray only allocates, leaving every slot null.
     */
    public static final Creator<OConfig> CREATOR = new Creator<OConfig>() {
        @Override
        public OConfig createFromParcel(Parcel in) {
            return new OConfig(in);
        }

        @Override
        public OConfig[] newArray(int size) {
            return new OConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(envMode);
        dest.writeString(appKey);
        dest.writeString(appVersion);
        dest.writeString(appSecret);
        dest.writeString(authCode);
        dest.writeString(userId);
        dest.writeInt(serverType);
        dest.writeInt(updateMode);
        dest.writeByte((byte) (enableDegrade ? 1 : 0));
        dest.writeByte((byte) (forceRefresh ? 1 : 0));
        dest.writeStringArray(probeHosts);
        dest.writeString(dcHost);
        dest.writeStringArray(dcBackupHosts);
        dest.writeString(ackHost);
        dest.writeStringArray(ackBackupHosts);
    }

    /**
     * 请使用Builder方式设置参数
     */
    public static class Builder {
        private int envMode;
        private String appKey;
        private String appVersion;
        private String appSecret;
        private String authCode;
        private String userId;
        private int serverType;
        private int updateMode;
        private boolean enableDegrade;
        private boolean forceRefresh;
        private String[] probeHosts;
        private String dcHost;
        private String[] dcBackupHosts;
        private String ackHost;
        private String[] ackBackupHosts;

        /**
         * serverType and updateMode are stored as enum ordinals, while envMode comes from the ENV
         * value's own getEnvMode. The int ranges each setter accepts must match these encodings.
         */
        public Builder() {
            envMode = OConstant.ENV.ONLINE.getEnvMode();
            this.serverType = OConstant.SERVER.TAOBAO.ordinal();
            this.updateMode = OConstant.UPDMODE.O_XMD.ordinal();
            this.enableDegrade = false;
            this.forceRefresh = false;
        }

        public OConfig build() {
            OConfig config = new OConfig();
            config.envMode = this.envMode;
            config.appKey = this.appKey;
            config.appSecret = this.appSecret;
            config.authCode = this.authCode;
            config.userId = this.userId;
            config.appVersion = this.appVersion;
            config.serverType = this.serverType;
            config.updateMode = this.updateMode;
            config.enableDegrade = this.enableDegrade;
            config.forceRefresh = this.forceRefresh;
            // A null or empty probe list falls back to the table entry for envMode. envMode is
            // used directly as an array index, so a value outside the table's bounds throws
            // ArrayIndexOutOfBoundsException here.
            if (probeHosts == null || probeHosts.length == 0) {
                config.probeHosts = OConstant.PROBE_HOSTS[envMode];
            } else {
                config.probeHosts = probeHosts;
            }
            if (TextUtils.isEmpty(dcHost)) {
                // Any serverType other than the TAOBAO ordinal selects the YOUKU table; with
                // envMode 0, for example, a non-TAOBAO type uses DC_YOUKU_HOSTS[0].
                config.dcHost = serverType == OConstant.SERVER.TAOBAO.ordinal() ? OConstant.DC_TAOBAO_HOSTS[envMode] : OConstant.DC_YOUKU_HOSTS[envMode];
            } else {
                config.dcHost = dcHost;
            }
            // Backup lists get no default table and may stay null. The same array reference is
            // kept, so later changes to the caller's array show up in the config.
            config.dcBackupHosts = dcBackupHosts;
            if (TextUtils.isEmpty(ackHost)) {
                // Same default rule as dcHost, drawn from the ACK tables.
                config.ackHost = serverType == OConstant.SERVER.TAOBAO.ordinal() ? OConstant.ACK_TAOBAO_HOSTS[envMode] : OConstant.ACK_YOUKU_HOSTS[envMode];
            } else {
                config.ackHost = ackHost;
            }
            config.ackBackupHosts = ackBackupHosts;
            return config;
        }

        /**
         * 设置环境
         * {@link OConstant.ENV}
         */
        public Builder setEnvMode(@IntRange(from = 0, to = 2)
                                          int envMode) {
            this.envMode = envMode;
            return this;
        }

        /**
         * 设置应用key
         */
        public Builder setAppKey(@NonNull
                                         String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * 设置是否启用降级(可选)
         * （默认false）
         */
        public Builder setEnableDegrade(boolean enableDegrade) {
            this.enableDegrade = enableDegrade;
            return this;
        }

        /**
         * 设置探测url列表(可选)
         */
        public Builder setProbeHosts(@Size(min = 1)
                                             String[] probeHosts) {
            // Passing null or an empty array makes build() use the default probe hosts.
            this.probeHosts = probeHosts;
            return this;
        }

        /**
         * 设置服务器类型(可选)
         * （默认淘系）
         * {@link OConstant.SERVER}
         */
        public Builder setServerType(@IntRange(from = 0, to = 1)
                                             int serverType) {
            this.serverType = serverType;
            return this;
        }

        /**
         * 设置app版本(可选)
         * (默认空值)
         */
        public Builder setAppVersion(@NonNull
                                             String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * 设置是否强制更新数据(可选)
         * （默认不强制）
         */
        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        /**
         * 设置配置中心backup地址列表
         */
        public Builder setDcBackupHosts(@Size(min = 1)
                                                String[] dcBackupHosts) {
            this.dcBackupHosts = dcBackupHosts;
            return this;
        }

        /**
         * 设置更新模式(可选)
         * （默认O_XMD）
         * {@link OConstant.UPDMODE}
         */
        public Builder setUpdateMode(@IntRange(from = 0, to = 2)
                                             int updateMode) {
            this.updateMode = updateMode;
            return this;
        }

        /**
         * 设置key加盐的秘钥(可选)
         * （默认空值）
         */
        public Builder setAppSecret(@NonNull
                                            String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        /**
         * 设置ack上报backup地址列表
         */
        public Builder setAckBackupHosts(@Size(min = 1)
                                                 String[] ackBackupHosts) {
            this.ackBackupHosts = ackBackupHosts;
            return this;
        }

        /**
         * 设置灰度验证码
         */
        public Builder setAuthCode(@NonNull
                                           String authCode) {
            this.authCode = authCode;
            return this;
        }

        /**
         * 设置配置中心地址
         */
        public Builder setDcHost(@NonNull
                                         String dcHost) {
            // An empty string counts as unset, since build() tests with TextUtils.isEmpty and then
            // picks the default data-center host.
            this.dcHost = dcHost;
            return this;
        }

        /**
         * 设置用户id(可选)
         */
        public Builder setUserId(@Nullable
                                         String userId) {
            // Copied straight into the config; null is allowed and gets no default.
            this.userId = userId;
            return this;
        }

        @Deprecated
        public Builder setDcHostDeprecated(String dcHost) {
            this.dcHost = dcHost;
            return this;
        }

        /**
         * 设置配置上报地址(可选)
         */
        public Builder setAckHost(@NonNull
                                          String ackHost) {
            this.ackHost = ackHost;
            return this;
        }

        @Deprecated
        public Builder setAckHostDeprecated(String ackHost) {
            this.ackHost = ackHost;
            return this;
        }
    }

}
