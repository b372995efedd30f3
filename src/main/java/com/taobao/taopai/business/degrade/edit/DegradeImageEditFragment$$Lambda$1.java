package com.taobao.taopai.business.degrade.edit;

import io.reactivex.functions.Consumer;

/**
 * Upload error consumer bound to one local path, which is passed on to trackUploadError.
 */
final /* synthetic */ class DegradeImageEditFragment$$Lambda$1 implements Consumer {
    private final String arg$1;

    DegradeImageEditFragment$$Lambda$1(String path) {
        this.arg$1 = path;
    }

    public void accept(Object obj) throws Exception {
        DegradeImageEditFragment.trackUploadError(this.arg$1, (Throwable) obj);
    }
}
