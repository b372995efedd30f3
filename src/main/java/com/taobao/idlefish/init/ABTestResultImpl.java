/*
 * Adapts an experiment Variation to IABResult. A null variation counts as no result: the name is
 * null and the caller's default comes back as the value.
 */
package com.taobao.idlefish.init;

import com.alibaba.ut.abtest.Variation;
import com.taobao.idlefish.protocol.ab.IABResult;

/**
 * An AB result read from one experiment variable.
 */
public class ABTestResultImpl implements IABResult {

    private final Variation variation;

    public ABTestResultImpl(Variation variation) {
        this.variation = variation;
    }

    @Override
    public String getName() {
        return variation != null ? variation.getName() : null;
    }

    @Override
    public String getValueAsString(String defaultValue) {
        return variation != null ? variation.getValueAsString(defaultValue) : defaultValue;
    }
}
