package com.taobao.taopai.container.edit.comprovider;

/**
 * Base of a supply over the image pages: the calls it does not serve answer with a neutral value.
 */
@ProviderCondition(conditon = ProviderCondition.Condition.IMAGE)
public abstract class AbstractImageSupply extends AbstractCompositorSupply {
}
