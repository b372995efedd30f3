// Stand-in for the UC web core SDK, which can't be had (an engine): it keeps the last core event
// it was told of; no UC core runs here.
package com.uc.webview.export.extension;

public class UCCore {

    private static volatile int sLastEvent;
    private static volatile Object sLastEventData;

    public static Object notifyCoreEvent(int event, Object data) {
        sLastEvent = event;
        sLastEventData = data;
        return null;
    }
}
