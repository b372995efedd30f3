// Stand-in for the WindVane H5 container SDK, which can't be had: the app parameters handed
// to it at init.
package android.taobao.windvane.config;

public class WVAppParams {
    public String appTag;
    public String imei;
    public String imsi;
    public String appKey;
    public String ttid;
    public String appVersion;
    public String[] ucsdkappkeySec;
}
