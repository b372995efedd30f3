// Stand-in for the high-availability SDK's business error reporter
// (com.alibaba.ha.bizerrorreporter.BizErrorReporter). There is no report server here: a report is
// written to the log.
package com.alibaba.ha.bizerrorreporter;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;

public class BizErrorReporter {
    private static final BizErrorReporter instance = new BizErrorReporter();

    public static BizErrorReporter getInstance() {
        return instance;
    }

    public void send(Context context, BizErrorModule module) {
        Log.w("BizErrorReporter", module.businessType + " " + module.aggregationType + " " + module.exceptionCode
                + " " + module.exceptionId + ": " + module.exceptionDetail, module.throwable);
    }
}
