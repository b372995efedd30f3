// Stand-in for the mtop SDK's TBSdkLog, which can't be had: the log switches the app sets.
package mtopsdk.common.util;

public class TBSdkLog {

    public enum LogEnable {
        VerboseEnable, DebugEnable, InfoEnable, WarnEnable, ErrorEnable, NoneEnable
    }

    private static volatile boolean sPrintLog = true;
    private static volatile boolean sTLogEnabled = true;
    private static volatile LogEnable sLogEnable = LogEnable.DebugEnable;

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static void setTLogEnabled(boolean enabled) {
        sTLogEnabled = enabled;
    }

    public static void setLogEnable(LogEnable logEnable) {
        sLogEnable = logEnable;
    }
}
