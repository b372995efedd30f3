// Stand-in for the PopLayer SDK (com.alibaba.poplayer): one request to show the pop layers of a
// trigger on a page (an Activity or a pipe standing for a fragment).
package com.alibaba.poplayer.trigger;

public class PopRequest {
    public final int triggerType;
    public final Object attachObject;
    public final String param;
    public final boolean forced;

    public PopRequest(int triggerType, Object attachObject, String param, boolean forced) {
        this.triggerType = triggerType;
        this.attachObject = attachObject;
        this.param = param;
        this.forced = forced;
    }
}
