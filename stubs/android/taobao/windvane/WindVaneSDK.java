// Stand-in for the WindVane H5 container SDK, which can't be had: its log switch, the server
// environment, and the app parameters it is started with.
package android.taobao.windvane;

import android.content.Context;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;

public class WindVaneSDK {

    private static volatile boolean sOpenLog;
    private static volatile EnvEnum sEnvMode = EnvEnum.ONLINE;
    private static volatile WVAppParams sParams;
    private static volatile Context sContext;

    public static void openLog(boolean open) {
        sOpenLog = open;
    }

    public static void setEnvMode(EnvEnum envMode) {
        if (envMode != null) {
            sEnvMode = envMode;
        }
    }

    public static void init(Context context, WVAppParams params) {
        sContext = context;
        sParams = params;
    }
}
