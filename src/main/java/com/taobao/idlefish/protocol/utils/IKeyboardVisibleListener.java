/*
 * Told whether the soft keyboard is now open (true) or closed (false).
 */
package com.taobao.idlefish.protocol.utils;

public interface IKeyboardVisibleListener {
    void onVisibilityChanged(boolean isOpen);
}
