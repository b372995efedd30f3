package com.taobao.taopai.business.degrade.edit;

import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

/**
 * Upload success consumer bound to one local path; the upload result itself is never read.
 */
final /* synthetic */ class DegradeImageEditFragment$$Lambda$2 implements Consumer {
    private final String arg$1;

    DegradeImageEditFragment$$Lambda$2(String path) {
        this.arg$1 = path;
    }

    public void accept(Object obj) throws Exception {
        DegradeImageEditFragment.trackUploadSuccess(this.arg$1, (ITaskResult) obj);
    }
}
