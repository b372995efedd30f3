/*
 * Builds the editor's dependency graph in the form Dagger generates. The builder collects an
 * activity, launch params and a session client, and get() checks all three before the constructor
 * wires the providers once in initialize(). The session client is handed back exactly as given.
 * The filter manager comes from a provider chain made from the activity's context, the DataService
 * factory, a cache provider built from that context, and the params.
 */
package com.taobao.taopai.business;

import android.app.Activity;
import android.content.Context;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService_Factory;
import com.taobao.taopai.business.session.SessionClient;

import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The EditorComponent graph, in the form Dagger generates it: unscoped, so each getFilterManager()
 * builds a new FilterManager over a new cache.
 */
public final class DaggerEditorComponent implements EditorComponent {
  /**
   * Only getSessionClient() reads this field; nothing built in initialize() depends on it.
   */
  private final SessionClient setSessionClient;

  private Provider<FilterManager> newFilterManagerProvider;

  private DaggerEditorComponent(Activity setActivityParam, TaopaiParams setParamsParam,
      SessionClient setSessionClientParam) {
    this.setSessionClient = setSessionClientParam;
    initialize(setActivityParam, setParamsParam);
  }

  public static EditorComponent.Builder builder() {
    return new Builder();
  }

  private void initialize(final Activity setActivityParam, final TaopaiParams setParamsParam) {
    // The Context is resolved once, at build time, and wrapped, so the filter manager factory and
    // the cache provider are both fed from this one instance.
    Provider<Context> contextProvider = InstanceFactory.create(ActivityModule.provideContext(setActivityParam));
    this.newFilterManagerProvider = EditorModule_NewFilterManagerFactory.create(contextProvider,
        DataService_Factory.getInstance(), BusinessModule_AFactory.create(contextProvider),
        InstanceFactory.create(setParamsParam));
  }

  @Override
  public SessionClient getSessionClient() {
    return setSessionClient;
  }

  @Override
  public FilterManager getFilterManager() {
    return newFilterManagerProvider.get();
  }

  /**
   * A builder can be reused. Each get() builds a separate graph from the values set so far, and
   * calling a setter again replaces its earlier value.
   */
  private static final class Builder implements EditorComponent.Builder {
    private Activity setActivity;

    private TaopaiParams setParams;

    private SessionClient setSessionClient;

    @Override
    public Builder setActivity(Activity activity) {
      this.setActivity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public Builder setParams(TaopaiParams taopaiParams) {
      this.setParams = Preconditions.checkNotNull(taopaiParams);
      return this;
    }

    @Override
    public Builder setSessionClient(SessionClient sessionClient) {
      this.setSessionClient = Preconditions.checkNotNull(sessionClient);
      return this;
    }

    @Override
    public EditorComponent get() {
      // A required value that was never set makes get() throw IllegalStateException naming its
      // type. The setters already reject null with NullPointerException, so only a missing call
      // fails here.
      Preconditions.checkBuilderRequirement(setActivity, Activity.class);
      Preconditions.checkBuilderRequirement(setParams, TaopaiParams.class);
      Preconditions.checkBuilderRequirement(setSessionClient, SessionClient.class);
      return new DaggerEditorComponent(setActivity, setParams, setSessionClient);
    }
  }
}
