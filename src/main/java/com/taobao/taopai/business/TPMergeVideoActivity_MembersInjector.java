/*
 * Sets the activity's optional extensionModule field from a Provider. injectMembers takes one
 * instance per call and passes it to the static setter, which other code can also call directly.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.api.extension.ExtensionModule;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TPMergeVideoActivity_MembersInjector implements MembersInjector<TPMergeVideoActivity> {
  private final Provider<ExtensionModule> extensionModuleProvider;

  public TPMergeVideoActivity_MembersInjector(Provider<ExtensionModule> extensionModuleProvider) {
    this.extensionModuleProvider = extensionModuleProvider;
  }

  public static MembersInjector<TPMergeVideoActivity> create(Provider<ExtensionModule> extensionModuleProvider) {
    return new TPMergeVideoActivity_MembersInjector(extensionModuleProvider);
  }

  @Override
  public void injectMembers(TPMergeVideoActivity instance) {
    injectExtensionModule(instance, extensionModuleProvider.get());
  }

  public static void injectExtensionModule(TPMergeVideoActivity instance,
      ExtensionModule extensionModule) {
    instance.extensionModule = extensionModule;
  }
}
