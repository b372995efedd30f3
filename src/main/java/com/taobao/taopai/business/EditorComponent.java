/*
 * Dagger component for the editor that merges the editor, activity and business modules. The
 * activity, params and session client are supplied at build time, and it hands back the same
 * session client and a FilterManager built by EditorModule.
 */
package com.taobao.taopai.business;

import android.app.Activity;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.session.SessionClient;

import dagger.BindsInstance;
import dagger.Component;

@Component(modules = {EditorModule.class, ActivityModule.class, BusinessModule.class})
public interface EditorComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder setActivity(Activity activity);

        @BindsInstance
        Builder setParams(TaopaiParams taopaiParams);

        @BindsInstance
        Builder setSessionClient(SessionClient sessionClient);

        EditorComponent get();
    }

    SessionClient getSessionClient();

    // The module method has no scope, so each call constructs a new FilterManager.
    FilterManager getFilterManager();

}
