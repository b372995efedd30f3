// Stand-in for the ACCS push channel SDK (com.taobao.accs), which can't be had: no connection is
// made, so the channel never reports the app bound; a user bind is answered locally.
package com.taobao.accs;

public class AccsClientConfig {
    public final String appKey;
    public final int configEnv;
    public final String tag;

    private AccsClientConfig(Builder builder) {
        this.appKey = builder.appKey;
        this.configEnv = builder.configEnv;
        this.tag = builder.tag;
    }

    public static class Builder {
        private String appKey;
        private int configEnv;
        private String tag;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setConfigEnv(int configEnv) {
            this.configEnv = configEnv;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public AccsClientConfig build() throws AccsException {
            if (appKey == null || appKey.isEmpty()) {
                throw new AccsException("appKey is empty");
            }
            return new AccsClientConfig(this);
        }
    }
}
