/*
 * A FloatPopup tied to an activity that adds no behaviour of its own.
 */
package com.taobao.idlefish.ui.async;

import android.app.Activity;

public class AsyncPopup extends FloatPopup {

    public AsyncPopup(Activity activity) {
        super(activity);
    }

}
