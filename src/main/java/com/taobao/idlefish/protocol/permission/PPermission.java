package com.taobao.idlefish.protocol.permission;

import android.app.Activity;
import android.content.Context;

import com.taobao.idlefish.protocol.Protocol;

import java.util.List;

/**
 * Permission entry point. Requests are built through the withPermission listeners and run once
 * onActivityReady supplies an Activity. Results come back through onActivityRequestedPermissions
 * as granted and denied lists. clear drops every pending callback.
 */
public interface PPermission extends Protocol {

    /**
     * 检查单个权限
     * @param permission 权限
     * @return 是否有权限
     */
    boolean checkPermission(Context context, DangerousPermission permission);

    /**
     * 权限请请求监听器-多个权限
     * @param permissions 权限
     * @return MultiListener
     */
    MultiListener withPermissions(DangerousPermission... permissions);

    /**
     * 权限请求监听-多个权限
     * @param permissions 权限
     * @return MultiListener
     */
    MultiListener withPermissions(List<DangerousPermission> permissions);

    /**
     * 权限请求监听-单个权限
     * @param permission 权限
     * @return SingleListener
     */
    SingleListener withPermission(DangerousPermission permission);

    /**
     * 权限请求回调: 推送权限检查结果
     * @param grantedList 同意的权限
     * @param deniedList 拒绝的权限
     */
    void onActivityRequestedPermissions(List<String> grantedList, List<String> deniedList);

    /**
     * Activity就绪时调用, 用于执行权限请求
     * @param activity Activity
     */
    void onActivityReady(Activity activity);

    /**
     * 清空所有权限请求回调
     */
    void clear();

    interface SingleListener {
        PermissionWork withListener(PermissionListener listener);
    }

    interface MultiListener {
        PermissionWork withListener(MultiPermissionListener listener);
    }

    /**
     * The request, ready to run: check only reports, checkAndRequest asks the user for what is
     * missing. Results come on the main thread, or on a background one after onWorkThread.
     */
    interface PermissionWork {
        PermissionWork onWorkThread();

        void check(Activity activity);

        void checkAndRequest(Context context);
    }
}
