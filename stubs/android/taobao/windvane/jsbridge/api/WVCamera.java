// Stand-in for the WindVane H5 container SDK, which can't be had: its camera API and the
// upload service it hands pictures to.
package android.taobao.windvane.jsbridge.api;

public class WVCamera {

    private static volatile Class<?> sUploadService;

    public static void registerUploadService(Class<?> uploadService) {
        sUploadService = uploadService;
    }
}
