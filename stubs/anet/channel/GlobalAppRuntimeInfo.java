// Stand-in for the network SDK's GlobalAppRuntimeInfo: the app facts its connections carry.
package anet.channel;

public class GlobalAppRuntimeInfo {
    private static volatile String ttid;

    public static void setTtid(String value) {
        ttid = value;
    }

    public static String getTtid() {
        return ttid;
    }
}
