/*
 * Builder-style description of one navigation: target URL, action, flags and extras, enter, exit
 * and finish animations, an optional serializable object and final parameter map, and interceptor
 * skipping, ended by one of four open overloads with an optional request code and IRouteCallback.
 * Setters return IRouteRequest, so calls chain before open.
 */
package com.taobao.idlefish.protocol.nav;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IRouteRequest {

    IRouteRequest setUrl(String url);

    String getUrl();

    IRouteRequest setPageCoverUrl(String pageCoverUrl);

    String getPageCoverUrl();

    IRouteRequest setAction(String action);

    String getAction();

    IRouteRequest setEnterAnim(int animId);

    IRouteRequest setExitAnim(int animId);

    IRouteRequest withTransition(int enterAnim, int exitAnim);

    IRouteRequest setFinishEnterAnim(int animId);

    IRouteRequest setFinishExitAnim(int animId);

    int getEnterAnim();

    int getExitAnim();

    int getFinishEnterAnim();

    int getFinishExitAnim();

    IRouteRequest setFlags(int flags);

    IRouteRequest addFlags(int flags);

    int getFlags();

    IRouteRequest putExtra(String key, String value);

    IRouteRequest putExtra(String key, Parcelable value);

    IRouteRequest putExtra(String key, Serializable value);

    IRouteRequest withObject(Serializable obj);

    IRouteRequest putExtras(Bundle bundle);

    IRouteRequest onlyNative();

    Bundle getExtras();

    boolean isOnlyNative();

    IRouteRequest putFinalParams(Map<String, String> preParseParams);

    Map<String, String> getFinalParams();

    Serializable getObject();

    /**
     * The all-or-nothing forms sit beside per-key forms that take a String, the same type as the
     * aliases PRouter registers interrupters under; the pre variants cover pre-route hooks
     * separately.
     */
    IRouteRequest skipInterceptors();

    List<String> getSkipInterceptors();

    IRouteRequest skipPreInterceptors();

    List<String> getSkipPreInterceptors();

    IRouteRequest skipInterceptor(String key);

    IRouteRequest skipPreInterceptor(String key);

    boolean isSkipInterceptors();

    boolean isSkipPreInterceptors();

    void open(Context context);

    void open(Context context, IRouteCallback callback);

    void open(Context context, int requestCode);

    void open(Context context, int requestCode, IRouteCallback callback);
}
