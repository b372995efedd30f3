/*
 * Dagger factory that builds a new TPClipManager from the Project its provider yields, on each get
 * call.
 */
package com.taobao.taopai.clip;

import com.taobao.taopai.business.project.Project;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TPClipManager_Factory implements Factory<TPClipManager> {
  private final Provider<Project> projectProvider;

  public TPClipManager_Factory(Provider<Project> projectProvider) {
    this.projectProvider = projectProvider;
  }

  @Override
  public TPClipManager get() {
    return newInstance(projectProvider.get());
  }

  public static TPClipManager_Factory create(Provider<Project> projectProvider) {
    return new TPClipManager_Factory(projectProvider);
  }

  /**
   * Builds a manager directly from a given Project, without going through the provider.
   */
  public static TPClipManager newInstance(Project project) {
    return new TPClipManager(project);
  }
}
