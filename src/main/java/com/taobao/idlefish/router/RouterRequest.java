/*
 * A mutable, chainable route request: every setter returns the same object. open hands the
 * request, a request code and a callback to the PRouter module found through XModuleCenter.
 * Animation fields start at -1, which AndroidActivityService reads as unset. Extras, the skip
 * lists and the final params are held by reference, so getters return the live objects rather than
 * copies.
 */
package com.taobao.idlefish.router;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.taobao.idlefish.protocol.nav.IRouteCallback;
import com.taobao.idlefish.protocol.nav.IRouteRequest;
import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一次跳转的参数，open时交给PRouter
 */
public class RouterRequest implements IRouteRequest {

    private String url;
    private String pageCoverUrl;
    private String action;
    /**
     * -1 means unset; AndroidActivityService overrides the transition only when enter or exit is 0
     * or more.
     */
    private int enterAnim = -1;
    private int exitAnim = -1;
    private int finishEnterAnim = -1;
    private int finishExitAnim = -1;
    /**
     * Added to the Intent with addFlags, so these bits never clear flags the Intent already has.
     */
    private int flags;
    /**
     * An owned Bundle that is never null; putExtra and putExtras write into it, and getExtras
     * returns it directly.
     */
    private final Bundle extras = new Bundle();
    /**
     * Put by AndroidActivityService under EXTRA_OBJECT.
     */
    private Serializable object;
    private boolean onlyNative;
    /**
     * Stored as given, without a copy.
     */
    private Map<String, String> finalParams;
    private boolean skipInterceptors;
    private boolean skipPreInterceptors;
    /**
     * Aliases of post interrupters to skip; never null, so NavInterrupterManager always filters
     * against it.
     */
    private final List<String> skipInterceptorKeys = new ArrayList<>();
    /**
     * Aliases of pre interrupters to skip, with the same never-null rule.
     */
    private final List<String> skipPreInterceptorKeys = new ArrayList<>();

    public RouterRequest(String url) {
        this.url = url;
    }

    @Override
    public IRouteRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public IRouteRequest setPageCoverUrl(String pageCoverUrl) {
        this.pageCoverUrl = pageCoverUrl;
        return this;
    }

    @Override
    public String getPageCoverUrl() {
        return pageCoverUrl;
    }

    @Override
    public IRouteRequest setAction(String action) {
        this.action = action;
        return this;
    }

    @Override
    public String getAction() {
        return action;
    }

    @Override
    public IRouteRequest setEnterAnim(int animId) {
        enterAnim = animId;
        return this;
    }

    @Override
    public IRouteRequest setExitAnim(int animId) {
        exitAnim = animId;
        return this;
    }

    @Override
    public IRouteRequest withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    @Override
    public IRouteRequest setFinishEnterAnim(int animId) {
        finishEnterAnim = animId;
        return this;
    }

    @Override
    public IRouteRequest setFinishExitAnim(int animId) {
        finishExitAnim = animId;
        return this;
    }

    @Override
    public int getEnterAnim() {
        return enterAnim;
    }

    @Override
    public int getExitAnim() {
        return exitAnim;
    }

    @Override
    public int getFinishEnterAnim() {
        return finishEnterAnim;
    }

    @Override
    public int getFinishExitAnim() {
        return finishExitAnim;
    }

    @Override
    public IRouteRequest setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    @Override
    public IRouteRequest addFlags(int flags) {
        // ORs bits in, while setFlags replaces them: setFlags(1) then addFlags(4) gives 5.
        this.flags |= flags;
        return this;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public IRouteRequest putExtra(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    @Override
    public IRouteRequest putExtra(String key, Parcelable value) {
        extras.putParcelable(key, value);
        return this;
    }

    @Override
    public IRouteRequest putExtra(String key, Serializable value) {
        extras.putSerializable(key, value);
        return this;
    }

    @Override
    public IRouteRequest withObject(Serializable obj) {
        object = obj;
        return this;
    }

    @Override
    public IRouteRequest putExtras(Bundle bundle) {
        if (bundle != null) {
            // Merges the bundle; its keys replace existing ones with the same name.
            extras.putAll(bundle);
        }
        return this;
    }

    @Override
    public IRouteRequest onlyNative() {
        onlyNative = true;
        return this;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public boolean isOnlyNative() {
        return onlyNative;
    }

    @Override
    public IRouteRequest putFinalParams(Map<String, String> preParseParams) {
        finalParams = preParseParams;
        return this;
    }

    @Override
    public Map<String, String> getFinalParams() {
        return finalParams;
    }

    @Override
    public Serializable getObject() {
        return object;
    }

    @Override
    public IRouteRequest skipInterceptors() {
        // Skips every post interrupter, whatever the key list holds.
        skipInterceptors = true;
        return this;
    }

    @Override
    public List<String> getSkipInterceptors() {
        // Returns the live list, so adding to it has the same effect as skipInterceptor.
        return skipInterceptorKeys;
    }

    @Override
    public IRouteRequest skipPreInterceptors() {
        skipPreInterceptors = true;
        return this;
    }

    @Override
    public List<String> getSkipPreInterceptors() {
        return skipPreInterceptorKeys;
    }

    @Override
    public IRouteRequest skipInterceptor(String key) {
        skipInterceptorKeys.add(key);
        return this;
    }

    @Override
    public IRouteRequest skipPreInterceptor(String key) {
        skipPreInterceptorKeys.add(key);
        return this;
    }

    @Override
    public boolean isSkipInterceptors() {
        return skipInterceptors;
    }

    @Override
    public boolean isSkipPreInterceptors() {
        return skipPreInterceptors;
    }

    @Override
    public void open(Context context) {
        // -1 asks for no result; AndroidActivityService starts for a result only with a code of 0
        // or more.
        open(context, -1, null);
    }

    @Override
    public void open(Context context, IRouteCallback callback) {
        open(context, -1, callback);
    }

    @Override
    public void open(Context context, int requestCode) {
        open(context, requestCode, null);
    }

    @Override
    public void open(Context context, int requestCode, IRouteCallback callback) {
        // Delegates all work to the PRouter module; this request only carries the parameters.
        XModuleCenter.moduleForProtocol(PRouter.class).open(context, this, requestCode, callback);
    }
}
