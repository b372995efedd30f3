/*
 * Tells whether an accessibility service of the screen-reader kind is running.
 */
package com.taobao.idlefish.webview.poplayer;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    /** 是否开启了读屏类的无障碍服务 */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Touch exploration must be on as well, so a service that is enabled but does not explore
        // by touch counts as off.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }
}
