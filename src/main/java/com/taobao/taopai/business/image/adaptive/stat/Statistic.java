/*
 * Reports a click on a named button of a named page, plus extra strings.
 */
package com.taobao.taopai.business.image.adaptive.stat;

/**
 * 功能埋点统计
 */
public interface Statistic {
    void buttonClicked(String page, String button, String... kvs);
}
