package com.taobao.taopai.container.edit.comprovider;

/**
 * Base of a supply over the video player: the calls it does not serve answer with a neutral value.
 */
@ProviderCondition(conditon = ProviderCondition.Condition.VIDEO)
public abstract class AbstractVideoSupply extends AbstractCompositorSupply {
}
