/*
 * The constructor and release take the model and root but do nothing.
 */
package com.taobao.taopai.business.record;

import android.view.View;

public class LandscapeModeBinding {
    public LandscapeModeBinding(RecorderModel model, View root) {}

    public void release() {}
}
