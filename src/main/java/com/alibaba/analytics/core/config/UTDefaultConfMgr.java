package com.alibaba.analytics.core.config;

import com.alibaba.analytics.utils.TaskExecutor;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Requests config without any network fetch, running the inherited init, applyConfigs and
 * updateConfigStatus("0") in that order on a TaskExecutor thread.
 */
public class UTDefaultConfMgr extends UTBaseConfMgr{
    @Override
    public void requestOnlineConfig() {

        try {
            // The call returns at once; only a failure while submitting is caught here.
            TaskExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    init();

                    applyConfigs();

                    updateConfigStatus("0");
                }
            });
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
