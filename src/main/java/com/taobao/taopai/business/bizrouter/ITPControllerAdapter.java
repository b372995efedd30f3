/*
 * Declares the contract of a page router. It is set up from an intent through initParams, keeps
 * the TaopaiParams it was given, and moves between pages with next or nextTo. Those calls
 * optionally name a destination, a request code or a fragment, and results and new intents reach
 * the router through the IControllerCallback from getControllerCallback. updateParams and update
 * let the current params and activity be replaced while the flow runs, and destroySelf together
 * with isDestroyed mark the router's end.
 */
package com.taobao.taopai.business.bizrouter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.taobao.taopai.business.common.model.TaopaiParams;

/**
 * Router between the pages of a scene's workflow: the graph ({@code TPControllerGraph}) or the
 * list ({@code TPControllerList}).
 */
public interface ITPControllerAdapter {
    /**
     * Tells which of the two workflow structures backs this router.
     */
    boolean isGrapStructure();

    void destroySelf();

    IControllerCallback getControllerCallback();

    String getEntranceInternal(@NonNull Activity activity, String scene);

    TaopaiParams getParams();

    boolean hasScene();

    void initParams(Intent intent);

    boolean isDestroyed();

    boolean isEntranceActivity(Activity activity);

    boolean next(Bundle bundle);

    boolean next(Bundle bundle, String destination);

    boolean next(Bundle bundle, String destination, int requestCode);

    boolean next(Bundle bundle, String destination, int requestCode, Fragment fragment);

    void nextTo(Fragment fragment, String uri, Bundle bundle, int requestCode);

    void nextTo(Fragment fragment, String uri, Bundle bundle, int requestCode, String destination);

    void nextTo(String uri, Bundle bundle);

    void nextTo(String uri, Bundle bundle, int requestCode);

    void nextTo(String uri, Bundle bundle, int requestCode, String destination);

    void nextTo(String uri, Bundle bundle, String destination);

    void nextTo(String uri, Bundle bundle, int[] flag);

    void popAll(Intent data);

    void update(Activity activity);

    void updateParams(TaopaiParams params);
}
