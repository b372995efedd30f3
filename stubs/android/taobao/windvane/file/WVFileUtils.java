// Stand-in for the WindVane H5 container SDK, which can't be had: the file provider authority it
// shares files under.
package android.taobao.windvane.file;

public class WVFileUtils {

    private static volatile String sAuthority;

    public static void setAuthority(String authority) {
        sAuthority = authority;
    }
}
