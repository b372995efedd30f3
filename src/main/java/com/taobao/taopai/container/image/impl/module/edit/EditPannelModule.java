/*
 * Edit module whose fragment factory returns a new EditPannelFragment on every call.
 */
package com.taobao.taopai.container.image.impl.module.edit;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class EditPannelModule extends CustomModule {

    @Override
    protected CustomFragment createFragment() {
        return new EditPannelFragment();
    }
}
