package com.taobao.taopai.business.degrade.edit;

import com.uploader.export.ITaskResult;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Success consumer for the zipped uploads; it keeps the image list so onUploadsFinished can pair
 * each URL with its image.
 */
final /* synthetic */ class DegradeImageEditFragment$$Lambda$4 implements Consumer {
    private final DegradeImageEditFragment arg$1;
    private final List arg$2;

    DegradeImageEditFragment$$Lambda$4(DegradeImageEditFragment fragment, List images) {
        this.arg$1 = fragment;
        this.arg$2 = images;
    }

    public void accept(Object obj) throws Exception {
        this.arg$1.onUploadsFinished(this.arg$2, (ITaskResult[]) obj);
    }
}
