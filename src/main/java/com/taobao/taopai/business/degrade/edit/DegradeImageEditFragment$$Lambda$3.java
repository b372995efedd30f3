package com.taobao.taopai.business.degrade.edit;

import io.reactivex.functions.Function;

/**
 * Stateless zip combiner, shared as one instance, turning Object[] into an ITaskResult array.
 */
final /* synthetic */ class DegradeImageEditFragment$$Lambda$3 implements Function {
    static final Function $instance = new DegradeImageEditFragment$$Lambda$3();

    private DegradeImageEditFragment$$Lambda$3() {
    }

    public Object apply(Object obj) throws Exception {
        return DegradeImageEditFragment.toTaskResults((Object[]) obj);
    }
}
