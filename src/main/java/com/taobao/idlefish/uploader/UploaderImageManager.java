/*
 * A process-wide wrapper around the uploader SDK. An eagerly created singleton sets up one static
 * IUploaderManager in its constructor, with an environment, a log and a statistics implementation.
 * The ExecInit hook touches the singleton during the interactive phase of the listed processes.
 * Upload and cancel calls initialize again if the manager is still null, then delegate to it.
 */
package com.taobao.idlefish.uploader;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.uploader.export.ITaskListener;
import com.uploader.export.IUploaderManager;
import com.uploader.export.IUploaderTask;
import com.uploader.export.UploaderCreator;
import com.uploader.portal.UploaderDependencyImpl;
import com.uploader.portal.UploaderEnvironmentImpl;
import com.uploader.portal.UploaderLogImpl;
import com.uploader.portal.UploaderStatisticsImpl;

/*
 * 图片上传封装
 */
public class UploaderImageManager {

    /**
     * Created when the class loads, so the constructor, and with it initUploader, runs the first
     * time any member is used.
     */
    private static UploaderImageManager instance = new UploaderImageManager();

    private static IUploaderManager uploaderManager;

    private static UploaderEnvironmentImpl environment;

    private UploaderImageManager() {
        initUploader();
    }

    private void initUploader() {
        // The null check keeps repeated calls from building and initializing a second manager.
        if(uploaderManager == null){
            Context context = XModuleCenter.getApplication().getApplicationContext();
            uploaderManager = UploaderCreator.b();
            environment = new UploaderEnvironmentImpl(context) {

                @Override
                public String getDeclaredEnv() {
                    // PEnv.isRelease() is queried each time the SDK asks, rather than fixed at
                    // setup.
                    return XModuleCenter.moduleForProtocol(PEnv.class).isRelease()?"release":"debug";
                }
            };

            UploaderLogImpl logImpl = new UploaderLogImpl();
            // TLog output is turned off for the uploader's logging.
            logImpl.setEnableTLog(false);

            //     初始化依赖
            UploaderDependencyImpl dependency = new UploaderDependencyImpl(context, environment, logImpl, new UploaderStatisticsImpl());
            // This must complete before any uploadAsync or cancelAsync delegation; both methods
            // rely on the static manager set here.
            uploaderManager.initialize(context, dependency);
        }
    }

    /**
     * The listed protocol modules are declared as dependencies, so PEnv, which is used by
     * getDeclaredEnv, is initialized first.
     */
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.appinfo.PApplicationUtil", "com.taobao.idlefish.protocol.xexecutor.PExecutor"}, phase = "interactive", process = {"main","triver"})
    public static void initUploaderImageManager(Application context) {
        // The call exists only to force class loading and the construction above.
        UploaderImageManager.getInstance();
    }

    public static UploaderImageManager getInstance() {
        return instance;
    }

    public boolean cancelAsync(@NonNull IUploaderTask uploaderTask) {
        // If the static manager is still null, initialization runs again; the result is the
        // manager's own return value.
        if(uploaderManager == null) {
            initUploader();
        }
        return uploaderManager.cancelAsync(uploaderTask);
    }

    public boolean uploadAsync(@NonNull IUploaderTask uploaderTask, @NonNull ITaskListener listener, Handler handler){
        if(uploaderManager == null) {
            initUploader();
        }
        // The task, listener and handler are passed to the SDK unchanged.
        return uploaderManager.uploadAsync(uploaderTask, listener, handler);
    }
}
