/*
 * Dagger factory for the project directory. Each get() reads the context and project providers and
 * calls RecorderModule.provideProjectDir, which ensures the directory exists. A null result is
 * rejected.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.project.Project;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class RecorderModule_GetProjectDirFactory implements Factory<File> {
    private final Provider<Context> contextProvider;
    private final Provider<Project> projectProvider;

    public RecorderModule_GetProjectDirFactory(Provider<Context> contextProvider, Provider<Project> projectProvider) {
        this.contextProvider = contextProvider;
        this.projectProvider = projectProvider;
    }

    @Override
    public File get() {
        // Both providers are read on every call, so each request for the File repeats the mkdirs()
        // step.
        return proxyGetProjectDir(contextProvider.get(), projectProvider.get());
    }

    public static RecorderModule_GetProjectDirFactory create(Provider<Context> contextProvider, Provider<Project> projectProvider) {
        return new RecorderModule_GetProjectDirFactory(contextProvider, projectProvider);
    }

    public static File proxyGetProjectDir(Context context, Project project) {
        // provideProjectDir always returns a newly built File, so this null check passes on that
        // path.
        return Preconditions.checkNotNull(RecorderModule.provideProjectDir(context, project), "Cannot return null from a non-@Nullable @Provides method");
    }

}
