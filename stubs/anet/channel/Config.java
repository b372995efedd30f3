// Stand-in for the network SDK's Config: the app key its sessions are opened for. The SDK's builder
// members keep their short names: b(appKey) sets the key, a() builds.
package anet.channel;

public class Config {
    private final String appKey;

    private Config(String appKey) {
        this.appKey = appKey;
    }

    public String getAppkey() {
        return appKey;
    }

    public static class Builder {
        private String appKey;

        public Builder b(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Config a() {
            return new Config(appKey);
        }
    }
}
