// Stand-in for the WindVane H5 container SDK, which can't be had: the upload service
// its camera API uses.
package android.taobao.windvane.extra.jsbridge;

public class TBUploadService {
}
