// Stand-in for the AppMonitor SDK's sampling manager: detail sampling is switched on per module
// and monitor point by the sampling config; with no config nothing is detail-sampled.
package com.alibaba.appmonitor.sample;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AMSamplingMgr {
    private static final AMSamplingMgr instance = new AMSamplingMgr();

    private final Set<String> detailSampled = Collections.synchronizedSet(new HashSet<String>());

    public static AMSamplingMgr getInstance() {
        return instance;
    }

    /** Applies a sampling config entry: whether module/monitorPoint commits details. */
    public void setDetailSampled(String module, String monitorPoint, boolean sampled) {
        if (sampled) {
            detailSampled.add(module + "$" + monitorPoint);
        } else {
            detailSampled.remove(module + "$" + monitorPoint);
        }
    }

    public boolean isDetailSampled(String module, String monitorPoint) {
        return detailSampled.contains(module + "$" + monitorPoint);
    }
}
