/*
 * Lets the container create the image editor hub; each createFragment call returns a new
 * HubFragment.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.imageedit.module.hub;

import com.taobao.taopai.container.module.CustomModule;
import com.taobao.taopai.container.module.fragment.CustomFragment;

public class HubModule extends CustomModule {
  @Override
  protected CustomFragment createFragment() {
    return new HubFragment();
  }
}
