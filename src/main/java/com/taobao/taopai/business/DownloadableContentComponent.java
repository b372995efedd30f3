/*
 * Dagger component that injects the music selection fragment and the other-music activity, using a
 * Context and TaopaiParams handed in as bound instances plus whatever BusinessModule builds from
 * them.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music2.TPSelectMusicFragment;
import com.taobao.taopai.business.music2.TPSelectOtherMusicActivity;

import dagger.BindsInstance;
import dagger.Component;

@Component(modules = {BusinessModule.class})
public interface DownloadableContentComponent {
    void inject(TPSelectMusicFragment fragment);

    void inject(TPSelectOtherMusicActivity activity);

    // Both setters must be called before get(), because a Dagger builder rejects an unset
    // non-nullable @BindsInstance value.
    @Component.Builder
    interface Builder{
        @BindsInstance
        Builder setContext(Context context);

        @BindsInstance
        Builder setParams(TaopaiParams params);

        DownloadableContentComponent get();
    }
}
