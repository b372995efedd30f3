package com.taobao.taopai.business.degrade.edit;

import io.reactivex.functions.Consumer;

/**
 * Stateless error consumer for the zipped uploads, shared as a single instance.
 */
final /* synthetic */ class DegradeImageEditFragment$$Lambda$5 implements Consumer {
    static final Consumer $instance = new DegradeImageEditFragment$$Lambda$5();

    private DegradeImageEditFragment$$Lambda$5() {
    }

    public void accept(Object obj) throws Exception {
        DegradeImageEditFragment.logUploadError((Throwable) obj);
    }
}
