/*
 * Defines the intent action names, extra keys and result codes passed between the recovery process
 * and other app processes. It also defines a serializable result object that RecoveryService fills
 * and broadcasts under RESULT_KEY.
 */
package com.taobao.idlefish.recovery;

import com.taobao.idlefish.xframework.archive.NoProguard;

import java.io.Serializable;

public class ModelArgs implements NoProguard, Serializable {

    /**
     * 由其他进程发送到recoveryModel进程,触发checkUpgrade操作
     */
    public static final String MODEL_ACTION_CHECK_UPGRADE = "idlefish.recovery.model.CHECK_UPGRADE";

    /**
     * 用于测试进程之间通信的Action
     */
    public static final String MODEL_ACTION_TEST = "idlefish.recovery.model.TEST";

    /**
     * 由其他进程发送到recoveryModel进程,触发reportCrashInfo操作
     */
    public static final String MODEL_ACTION_REPORT_DATA = "idlefish.recovery.model.REPORT_DATA";


    /**
     * recoveryModel进程发送到其他进程的Action
     */
    public static final String BROADCAST_CRASH_ACTION = "idlefish.recovery.model.BROADCAST_CRASH";


    /**
     * RecoveryService发送到主进程的广播Action
     */
    public static final String BROADCAST_RESULT_ACTION = "idlefish.recovery.model.BROADCAST_RESULT";


    /**
     * Extra key for a crash info string; RecoveryService uploads it whenever it is present and
     * non-empty, whatever the intent's action is.
     */
    public static final String CRASH_INFO_KEY = "recovery_crash_info_key";

    /**
     * MODEL_ACTION中携带的数据本体
     */
    public static final String RECOVERY_ARGS_KEY = "recovery_args_key";

    /**
     * MODEL_ACTION_XXX执行的结果
     */
    public static final String RESULT_KEY = "recovery_model_result_key";

    /**
     * 有新的版本可以更新
     */
    public static final int UPGRADE_ABLE = 1;

    /**
     * 当前版本已经是最新版本
     */
    public static final int UPGRADE_NOT_ABLE = 2;

    /**
     * Names which MODEL_ACTION this result answers; RecoveryService sets it to
     * MODEL_ACTION_CHECK_UPGRADE.
     */
    public String resultForAction;//{@link #MODEL_ACTION_XXX} 结果

    /**
     * MODEL_ACTION_XXX执行的结果
     */
    public int checkUpgradeResult;//{@link #UPGRADE_ABLE} or{@link #UPGRADE_NOT_ABLE}

    /**
     * 升级包信息
     */
    public RecoveryService.UpdateInfo updateInfo;


    @Override
    public String toString() {
        // updateInfo is set only when an update is available, so for UPGRADE_NOT_ABLE results it
        // prints as null here.
        return "{resultForAction=" + resultForAction + ",checkUpgradeResult=" + checkUpgradeResult + ",updateInfo=" + updateInfo + "}";
    }
}
