package com.taobao.taopai.business.image.adaptive.impl;

import com.taobao.taopai.business.image.adaptive.stat.Statistic;

/**
 * Used when no statistic is set in the environment: clicks are not recorded.
 */
public class DefaultStatistic implements Statistic {
    @Override
    public void buttonClicked(String page, String button, String... kvs) {
    }
}
