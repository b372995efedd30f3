package com.taobao.taopai.container.edit.comprovider;

/**
 * Base of a supply over the recorder: the calls it does not serve answer with a neutral value.
 */
@ProviderCondition(conditon = ProviderCondition.Condition.RECORD)
public abstract class AbstractRecordSupply extends AbstractCompositorSupply {

    @Override
    public int maskCompare(int mask) {
        return 0;
    }

    @Override
    public void textTrackChange() {
    }
}
