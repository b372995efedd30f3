/*
 * Click callbacks for a bar's left, right, right-extra and more buttons; implementers must be
 * Serializable.
 */
package com.taobao.idlefish.ui.bar;

import java.io.Serializable;

public interface BarClickInterface extends Serializable {

    public void onBarLeftClick();

    public void onBarRightClick();

    public void onBarRightExtraClick();

    public void onBarMoreClick();
}
