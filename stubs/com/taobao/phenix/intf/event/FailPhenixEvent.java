/*
 * Stand-in for the Phenix image library's failure event (com.taobao.phenix.intf.event).
 */
package com.taobao.phenix.intf.event;

public class FailPhenixEvent {
    private final String url;
    private final int resultCode;

    public FailPhenixEvent(String url, int resultCode) {
        this.url = url;
        this.resultCode = resultCode;
    }

    public String getUrl() {
        return url;
    }

    public int getResultCode() {
        return resultCode;
    }
}
