/*
 * Dagger factory that builds a MusicPlayerManager from a Project provider; get and createInstance
 * make a new manager on every call, and the static newInstance and create build a manager or a
 * factory directly.
 */
package com.taobao.taopai.business.media;

import com.taobao.taopai.business.project.Project;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicPlayerManager_Factory implements Factory<MusicPlayerManager> {
    private final Provider<Project> projectProvider;

    public MusicPlayerManager_Factory(Provider<Project> projectProvider) {
        this.projectProvider = projectProvider;
    }

    public MusicPlayerManager createInstance() {
        // The project is taken from the provider on each call, not when the factory is created.
        return newInstance(projectProvider.get());
    }

    @Override
    public MusicPlayerManager get() {
        return createInstance();
    }

    public static MusicPlayerManager newInstance(Project project) {
        return new MusicPlayerManager(project);
    }

    public static MusicPlayerManager_Factory create(Provider<Project> projectProvider) {
        return new MusicPlayerManager_Factory(projectProvider);
    }
}
