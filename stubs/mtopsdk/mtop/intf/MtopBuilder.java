// Stand-in for the API gateway SDK's MtopBuilder: one call, sent synchronously or on a background thread.
// The answer comes from LocalGateway; nothing leaves the machine.
package mtopsdk.mtop.intf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopBuilder {
    private final Mtop mtop;
    private final MtopRequest request;
    private final String ttid;
    private final Map<String, String> headers = new HashMap<>();
    private final List<MtopListener> listeners = new ArrayList<>();
    private Object context;

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public MtopRequest getMtopRequest() {
        return request;
    }

    /**
     * Headers, like the ttid, are kept but never used here, whereas the SDK's builder sends them
     * with the request.
     */
    public MtopBuilder headers(Map<String, String> values) {
        if (values != null) {
            headers.putAll(values);
        }
        return this;
    }

    public MtopBuilder reqContext(Object context) {
        this.context = context;
        return this;
    }

    public MtopBuilder addListener(MtopListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    public MtopResponse syncRequest() {
        return LocalGateway.answer(request);
    }

    /** Answers on a background thread and tells each MtopFinishListener. */
    public void asyncRequest() {
        // The SDK's asyncRequest returns the call's ApiID, but this one returns nothing and starts
        // a new thread for each call.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                MtopFinishEvent event = new MtopFinishEvent(syncRequest());
                for (MtopListener listener : listeners) {
                    if (listener instanceof MtopCallback.MtopFinishListener) {
                        ((MtopCallback.MtopFinishListener) listener).onFinished(event, context);
                    }
                }
            }
        }, "mtop-" + request.getApiName());
        thread.start();
    }
}
