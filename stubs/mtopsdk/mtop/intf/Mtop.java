// Stand-in for the API gateway SDK's Mtop. The gateway server can't be had: every call is answered on this
// machine by LocalGateway, from the answer files of the folder its setting names.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;

public class Mtop {
    public static final String DEFAULT_INSTANCE_ID = "INNER";

    private static final Map<String, Mtop> instances = new HashMap<>();

    private final String instanceId;
    private final Context context;
    private volatile String ttid;

    private Mtop(String instanceId, Context context) {
        this.instanceId = instanceId;
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static Mtop instance(Context context) {
        return instance(DEFAULT_INSTANCE_ID, context);
    }

    public static Mtop instance(String instanceId, Context context) {
        return instance(instanceId, context, null);
    }

    /**
     * A new instance here only keeps the application context and ttid, while the SDK's own
     * instance() also starts the SDK's setup for that context when it first creates one.
     */
    public static Mtop instance(String instanceId, Context context, String ttid) {
        synchronized (instances) {
            Mtop mtop = instances.get(instanceId);
            if (mtop == null) {
                mtop = new Mtop(instanceId, context);
                instances.put(instanceId, mtop);
            }
            if (ttid != null) {
                mtop.ttid = ttid;
            }
            return mtop;
        }
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Context getContext() {
        return context;
    }

    public String getTtid() {
        return ttid;
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid);
    }

    public MtopBuilder build(IMTOPDataObject request, String ttid) {
        return new MtopBuilder(this, MtopConvert.toRequest(request), ttid);
    }
}
