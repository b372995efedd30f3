// Stand-in for the SecurityGuard SDK (com.taobao.wireless.security.sdk), which can't be had: the
// initializer of the security component.
package com.taobao.wireless.security.sdk.initialize;

import android.content.Context;

public interface IInitializeComponent {

    /** Returns 0 once the component is ready. */
    int initialize(Context context);
}
