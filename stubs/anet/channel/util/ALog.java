// Stand-in for the anet network SDK's ALog, which can't be had: the log switches the app sets.
package anet.channel.util;

public class ALog {

    private static volatile boolean sPrintLog = true;
    private static volatile boolean sUseTlog = false;

    public static void setPrintLog(boolean printLog) {
        sPrintLog = printLog;
    }

    public static void setUseTlog(boolean useTlog) {
        sUseTlog = useTlog;
    }
}
