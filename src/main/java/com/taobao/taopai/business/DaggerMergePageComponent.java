/*
 * Injects TPMergeVideoActivity from a graph that holds nothing but a BaseActivity. The builder
 * requires the activity. inject() then passes that activity's extension module to the generated
 * members injector, which stores it in the activity.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.common.BaseActivity;

import dagger.internal.Preconditions;

/**
 * The MergePageComponent graph, in the form Dagger generates it: the extension module comes from
 * BaseActivityModule for each injection.
 */
public final class DaggerMergePageComponent implements MergePageComponent {
  private final BaseActivity setActivity;

  private DaggerMergePageComponent(BaseActivity setActivityParam) {
    this.setActivity = setActivityParam;
  }

  public static MergePageComponent.Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(TPMergeVideoActivity activity) {
    injectTPMergeVideoActivity(activity);
  }

  /**
   * Returns the instance it received; the public inject() discards that return value.
   */
  private TPMergeVideoActivity injectTPMergeVideoActivity(TPMergeVideoActivity instance) {
    TPMergeVideoActivity_MembersInjector.injectExtensionModule(instance,
        BaseActivityModule.provideExtensionModule(setActivity));
    return instance;
  }

  private static final class Builder implements MergePageComponent.Builder {
    private BaseActivity setActivity;

    @Override
    public Builder setActivity(BaseActivity activity) {
      this.setActivity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MergePageComponent get() {
      // Throws IllegalStateException if setActivity() was never called, so the activity field is
      // never null after the component is built.
      Preconditions.checkBuilderRequirement(setActivity, BaseActivity.class);
      return new DaggerMergePageComponent(setActivity);
    }
  }
}
