package com.taobao.taopai.business.beautyfilter;

/**
 * Hears that a panel of the recorder (filters, stickers) was closed.
 */
public interface WindowDismissListener {

    void windowDismiss();
}
