// Stand-in for the WindVane H5 container SDK, which can't be had: its server environments.
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE("m"), PRE("wapa"), DAILY("waptest");

    private final String key;

    EnvEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
