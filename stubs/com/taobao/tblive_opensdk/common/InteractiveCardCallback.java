/*
 * Stand-in for the live SDK's card callback (com.taobao.tblive_opensdk): the host's page is told
 * when the anchor taps an info card or an interactive card.
 */
package com.taobao.tblive_opensdk.common;

public interface InteractiveCardCallback {
    void onInfoCardClick(String cardInfo);

    void onInteractiveCardClick(String cardInfo);
}
