/*
 * Implements the permission protocol as a fluent request builder kept on the module instance.
 * withPermission(s) records permission names, withListener records a listener (adapting a
 * single-permission one), and onWorkThread sets a flag. check or checkAndRequest then hand all of
 * it to PermissionInstance. Because the state is shared, each request should be built and fired
 * before the next one starts. init must run first because it creates permissionInstance. The
 * activity callbacks and clear are forwarded to that same instance.
 */
package com.taobao.idlefish.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.permission.DangerousPermission;
import com.taobao.idlefish.protocol.permission.MultiPermissionListener;
import com.taobao.idlefish.protocol.permission.PPermission;
import com.taobao.idlefish.protocol.permission.PPermission.MultiListener;
import com.taobao.idlefish.protocol.permission.PPermission.PermissionWork;
import com.taobao.idlefish.protocol.permission.PPermission.SingleListener;
import com.taobao.idlefish.protocol.permission.PermissionListener;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@FishModule(protocol = "com.taobao.idlefish.protocol.permission.PPermission")
public class XPermission implements PPermission, PPermission.MultiListener, PPermission.PermissionWork, PPermission.SingleListener {

    /**
     * Names for the next request; they stay in place after a request and are set back to null only
     * by clear or init.
     */
    private List<String> permissionNames;
    private MultiPermissionListener multiListener;
    private boolean workThread;

    private PermissionInstance permissionInstance;

    /**
     * A shared no-op listener used after each request, so a request built without withListener
     * never calls an older caller's listener.
     */
    private static final EmptyPermissionListener emptyListener = new EmptyPermissionListener();

    @Override
    public SingleListener withPermission(DangerousPermission permission) {
        // An immutable one-element list; each call replaces any names set earlier.
        this.permissionNames = Collections.singletonList(permission.name);
        return this;
    }

    @Override
    public MultiListener withPermissions(List<DangerousPermission> permission) {
        // A fresh list on each call, keeping the order given; duplicate permissions are not
        // removed.
        permissionNames = new ArrayList<>();
        for (DangerousPermission dangerousPermission : permission) {
            permissionNames.add(dangerousPermission.name);
        }
        return this;
    }

    @Override
    public MultiListener withPermissions(DangerousPermission... permission) {
        permissionNames = new ArrayList<>();
        for (DangerousPermission dangerousPermission : permission) {
            permissionNames.add(dangerousPermission.name);
        }
        return this;
    }

    @Override
    public PermissionWork withListener(MultiPermissionListener listener) {
        this.multiListener = listener;
        return this;
    }

    @Override
    public PermissionWork withListener(PermissionListener listener) {
        // Wraps the single-permission listener so that PermissionInstance only ever deals with the
        // multi-permission form.
        multiListener = new SingleToMultiPermissionListenerAdapter(listener);
        return this;
    }

    @Override
    public PermissionWork onWorkThread() {
        workThread = true;
        return this;
    }

    @Override
    public void check(Activity activity) {
        // With a null activity, a debug build throws. Otherwise it returns without resetting, so
        // the pending listener and work-thread flag remain for the next request.
        if (activity == null) {
            if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()){
                throw new RuntimeException("check permission, activity can not be null");
            }
            return;
        }
        MultiPermissionListener listener = multiListener;
        permissionInstance.checkPermissions(activity, permissionNames, listener, workThread);
        // Resetting to the empty listener stops a later request without withListener from calling
        // this one's listener. workThread is reset as well; permissionNames is not reset, so it
        // carries over unless set again.
        multiListener = emptyListener;
        workThread = false;
    }

    @Override
    public void checkAndRequest(Context context) {
        // Same null handling as check: throws in debug, otherwise returns and leaves the builder
        // state in place.
        if (context == null) {
            if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()){
                throw new RuntimeException("checkAndRequest permission, context can not be null");
            }
            return;
        }
        MultiPermissionListener listener = multiListener;
        permissionInstance.checkAndRequestPermissions(context, permissionNames, listener, workThread);
        multiListener = emptyListener;
        workThread = false;
    }

    @Override
    public boolean checkPermission(Context context, DangerousPermission dangerousPermission) {
        // A one-off check that uses no builder state and changes none.
        return permissionInstance.checkPermission(context, dangerousPermission.name);
    }


    /**
     * Clears the names and listener and the instance's pending work; workThread is left as it was.
     */
    @Override
    public void clear() {
        this.permissionNames = null;
        this.multiListener = emptyListener;
        if(permissionInstance != null) {
            permissionInstance.clearAll();
        }
    }

    /**
     * Runs during the common phase in the main, channel and recoveryModel processes. A repeated
     * init keeps the existing PermissionInstance but resets the builder fields.
     */
    @ModuleInit(initDepends={"com.taobao.idlefish.protocol.env.PEnv","com.taobao.idlefish.protocol.tbs.PTBS" }, phase = "common", process = {"main", "channel", "recoveryModel"})
    public void init(Application application) {

        if (permissionInstance == null) {
            permissionInstance = new PermissionInstance();
        }
        this.permissionNames = null;
        this.multiListener = emptyListener;
        this.workThread = false;
    }

    @Override
    public void onActivityReady(Activity activity) {
        // Skipped when init has not yet created permissionInstance.
        if(permissionInstance != null) {
            permissionInstance.onActivityReady(activity);
        }
    }

    /**
     * Passes the grant and denial results on to the instance, which holds the listeners waiting on
     * them.
     */
    @Override
    public void onActivityRequestedPermissions(List<String> grantedPermissions, List<String> deniedPermissions) {
        if(permissionInstance != null) {
            permissionInstance.onActivityRequestedPermissions(grantedPermissions, deniedPermissions);
        }
    }

}
