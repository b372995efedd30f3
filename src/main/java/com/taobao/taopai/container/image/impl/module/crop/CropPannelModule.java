/*
 * Crop module whose fragment factory returns a new CropPannelFragment on every call, supplying the
 * crop panel's view.
 */
package com.taobao.taopai.container.image.impl.module.crop;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class CropPannelModule extends CustomModule {

    @Override
    protected CustomFragment createFragment() {
        return new CropPannelFragment();
    }
}
