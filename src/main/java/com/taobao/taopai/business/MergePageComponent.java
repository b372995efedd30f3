/*
 * Dagger component that injects TPMergeVideoActivity. Its only bound instance is the BaseActivity,
 * and everything else is resolved from the base-activity and business modules.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.common.BaseActivity;

import dagger.BindsInstance;
import dagger.Component;

@Component(modules = {BaseActivityModule.class, BusinessModule.class})
public interface MergePageComponent {
    void inject(TPMergeVideoActivity activity);

    @Component.Builder
    interface Builder{
        @BindsInstance
        Builder setActivity(BaseActivity activity);

        MergePageComponent get();
    }
}
