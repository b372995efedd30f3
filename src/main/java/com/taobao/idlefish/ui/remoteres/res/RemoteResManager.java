/*
 * Keeps one process-wide registry of downloadable resource modules, tracks each module's download
 * status and passes results to listeners kept per module. A caller registers a module with
 * addModule. Then requestModule, preloadModule, or the resume of an Activity bound through
 * bindActivityModule asks whether the module is available. If it is not, ensureModuleLoaded either
 * verifies a file already in the cache directory or starts a SampleDownload into a ".temp" file.
 * On finish the temp file is renamed to its final path, verified, and listeners told the outcome;
 * a failed verification or download deletes module files. init must run first because every path
 * is built from the stored context.
 */
package com.taobao.idlefish.ui.remoteres.res;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.traffic.PTrafficStat;
import com.taobao.idlefish.ui.remoteres.res.modules.IResModule;
import com.taobao.idlefish.ui.remoteres.res.modules.impl.ResModule_DivisionDB;
import com.taobao.idlefish.ui.remoteres.res.utils.ListenersUtil;
import com.taobao.idlefish.xframework.util.DownLoadListener;
import com.taobao.idlefish.xframework.util.DownloadProgress;
import com.taobao.idlefish.xframework.util.FileUtils;
import com.taobao.idlefish.xframework.util.SampleDownload;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteResManager {

    private static final String TAG = RemoteResManager.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance hands a fully constructed
     * instance to other threads.
     */
    private static volatile RemoteResManager instance;

    /**
     * Set only by init. getCacheDir, getModulesDir and getModuleFilePath dereference it, so they
     * need init to have run. The listener map holds plain ArrayLists: the map is concurrent but
     * the lists inside it are not.
     */
    private Context mContext;
    //模块
    private ConcurrentHashMap<Class<? extends IResModule>, IResModule> resModules;
    //模块状态
    private ConcurrentHashMap<Class<? extends IResModule>, Integer> moduleStatus;
    //下载监听器
    private ConcurrentHashMap<Class<? extends IResModule>, ArrayList<IResDownloadListener>> downloadListeners;
    //绑定activity与module的关系
    private ConcurrentHashMap<Class<? extends Activity>, Class<? extends IResModule>> activityModules = new ConcurrentHashMap<>();

    private RemoteResManager() {
        resModules = new ConcurrentHashMap<>();
        moduleStatus = new ConcurrentHashMap<>();
        downloadListeners = new ConcurrentHashMap<>();
    }

    public static RemoteResManager getInstance() {

        // The first check skips the lock once an instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (RemoteResManager.class) {
                if (instance == null) {
                    instance = new RemoteResManager();
                }
            }
        }
        return instance;
    }

    /**
     * Run by the ExecInit startup hook in the processes named in the annotation. It passes the
     * Application, so the stored context is the Application rather than an Activity.
     */
    @ExecInit(phase = "common", process = {"main", "channel"})
    public static void initApplication(Application application) {
        RemoteResManager.getInstance().init(application);
    }

    //----------------activity lifecycle
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Lookup uses the exact runtime class, so a subclass of a bound Activity does not
            // match. Each resume repeats the availability check, which can start a new download if
            // an earlier one failed.
            Class<? extends IResModule> clazz = activityModules.get(activity.getClass());
            if (clazz != null) {
                requestModule(clazz, null);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    /**
     * onActivityResumed only fires after this has been called, and init does not call it.
     */
    public void registerActivityLifecycle() {
        XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).registerCallbacks(lifecycleCallbacks);
    }

    public IResModule getModule(Class<? extends IResModule> key) {
        return resModules.get(key);
    }

    public IResModule getModuleByName(String name) {
        Class<? extends IResModule> key = null;
        try {
            // The cast is unchecked. A class that exists but does not implement IResModule passes
            // here, and the map lookup then returns null.
            key = (Class<? extends IResModule>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (key == null) {
            return null;
        }
        return resModules.get(key);
    }

    public void addModule(Context context, Class<? extends IResModule> key, IResModule resModule) {
        // init runs before the module is put into the map, so lookups made through this manager do
        // not see it uninitialised. A second call for the same key replaces the earlier module.
        resModule.init(context);
        resModules.put(key, resModule);
    }

    public void deleteModuleFileInDir(IResModule resModule) {
        if (resModule == null) {
            return;
        }
        // Deletes the path the module itself reports, which may differ from the cache path that
        // deleteModuleFile removes.
        String path = resModule.getDownloadFilePath(mContext);
        if (!TextUtils.isEmpty(path)) {
            FileUtils.delete(new File(path));
        }
    }

    public void setModuleStatus(Class<? extends IResModule> key, int status) {
        moduleStatus.put(key, status);
    }

    public void requestModule(Class<? extends IResModule> key, IResDownloadListener listener) {
        // The listener is registered before the existence check, so it stays attached even when
        // the module is missing and the method returns early.
        if (listener != null) {
            ArrayList<IResDownloadListener> listeners = downloadListeners.get(key);
            if (listeners == null) {
                listeners = new ArrayList<>();
                downloadListeners.put(key, listeners);
            }
            listeners.add(listener);
        }
        IResModule m = resModules.get(key);
        if (m == null) {
            Log.e(TAG, "模块'" + key.getSimpleName() + "'不存在！");
            return;
        }

        // The module decides whether it is available. If it is not, ensureModuleLoaded chooses
        // between verifying a file already on disk and downloading.
        if (m.isAvailable(mContext)) {
            //通知可以使用了
            ListenersUtil.notifyAvailable(mContext, downloadListeners, m);
        } else {
            //进行下载
            ensureModuleLoaded(m);
        }
    }

    public void deleteModuleFile(IResModule resModule) {
        if (resModule == null) {
            return;
        }
        String path = getModuleFilePath(resModule);
        if (!TextUtils.isEmpty(path)) {
            FileUtils.delete(new File(path));
        }
    }

    public void addDownloadListener(Class<? extends IResModule> key, IResDownloadListener listener) {
        ArrayList<IResDownloadListener> listeners = downloadListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            downloadListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    public void removeDownloadListener(Class<? extends IResModule> key, IResDownloadListener listener) {
        ArrayList<IResDownloadListener> listeners = downloadListeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void bindActivityModule(Class<? extends Activity> activity, Class<? extends IResModule> resModuleKey) {
        // The first binding wins; later calls for the same Activity class are ignored.
        if (!activityModules.containsKey(activity)) {
            activityModules.put(activity, resModuleKey);
        }
    }

    public int getModuleStatus(Class<? extends IResModule> key) {
        Integer status = moduleStatus.get(key);
        // Modules that were never given a status report 0.
        if (status == null) {
            return 0;
        }
        return status;
    }

    public Context getContext() {
        return mContext;
    }

    public void init(Context context) {
        mContext = context;
        // The preload runs during init, so ResModule_DivisionDB must already have been added with
        // addModule. Otherwise requestModule only logs that the module is missing.
        preloadModule(ResModule_DivisionDB.class);
    }

    public void preloadModule(Class<? extends IResModule> key) {
        requestModule(key, null);
    }

    public File getCacheDir() {
        // Falls back to the internal cache directory when getExternalCacheDir returns null, which
        // happens when external storage is unavailable.
        File file = mContext.getExternalCacheDir();
        if (file == null) {
            file = mContext.getCacheDir();
        }
        File cacheDir = new File(file, "remoteResCache");
        // A plain file holding the directory's name is removed so that mkdirs can create the
        // directory.
        if (cacheDir.exists() && cacheDir.isFile()) {
            cacheDir.delete();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public File getModulesDir() {
        // The directory sits beside the app's files directory, under the app data root, not inside
        // it.
        File dir = new File(mContext.getFilesDir().getParentFile(), "remoteRes");
        if (dir.exists() && dir.isFile()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private String getModuleFilePath(IResModule resModule) {
        // The final location is the module's chosen directory under the cache dir plus its
        // download file name. downloadModule appends ".temp" to this path for the file being
        // written.
        File moduleDir = resModule.getModuleDir(mContext, getCacheDir().getAbsolutePath());
        File file = new File(moduleDir, resModule.getDownloadFileName());
        return file.getAbsolutePath();
    }

    private void handleDownloadedModule(Context context, ConcurrentHashMap<Class<? extends IResModule>, ArrayList<IResDownloadListener>> listeners, IResModule resModule, String tempPath) {
        ListenersUtil.notifyStart(mContext, listeners, resModule, tempPath);
        // Verification runs on the given path. If it fails, both the module-reported file and the
        // cache file are deleted before listeners hear the result.
        boolean verifyFile = resModule.verifyFile(context, tempPath);
        if (!verifyFile) {//删除无效缓存文件
            deleteModuleFileInDir(resModule);
            deleteModuleFile(resModule);
        }
        ListenersUtil.notifyFinished(context, listeners, resModule, verifyFile);
    }

    //查看模块是否已经存在
    private void ensureModuleLoaded(IResModule resModule) {
        //检测文件是否已经下载，存在则校验后通知，否则下载模块
        String destFilePath = getModuleFilePath(resModule);
        // If a file already exists at the final path, the download is skipped and the file goes
        // straight to verification.
        if (!TextUtils.isEmpty(destFilePath) && new File(destFilePath).exists() && new File(destFilePath).isFile()) {
            //文件存在，校验并通知
            handleDownloadedModule(mContext, downloadListeners, resModule, destFilePath);
        } else {
            //状态2表示正在下载
            if (getModuleStatus(resModule.getClass()) == 2) {
                Log.d(TAG, "当前正在下载'" + resModule.getModuleName() + "'，不再启动先任务");
            } else {
                // The status is set to downloading before the download starts, so a second request
                // arriving meanwhile is stopped by the check above.
                setModuleStatus(resModule.getClass(), IResDownloadListener.STATUS_DOWNLOADING);
                downloadModule(resModule);
            }
        }
    }

    private void downloadModule(IResModule resModule) {
        Log.d(TAG, "开始下载 " + resModule.getModuleName());
        // Byte counters and the start time are captured here and subtracted in onFinish and onFail
        // for the cost log. For example, received bytes of 1200 at start and 5200 at finish log
        // rxbytes=4000.
        long startTxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalTxBytes();
        long startRxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalRxBytes();
        final long start = System.currentTimeMillis();
        // Writing into a ".temp" sibling keeps a partial file from passing the exists check in
        // ensureModuleLoaded.
        String tempfile = getModuleFilePath(resModule) + ".temp";
        SampleDownload sampleDownload = new SampleDownload(resModule.getDownloadUrl(), tempfile);
        sampleDownload.setThreadPriority(resModule.getPriority());
        sampleDownload.setDownLoadListener(new DownLoadListener() {
            @Override
            public void onStart(String url, String localPath, int all) {
                ListenersUtil.notifyStart(mContext, downloadListeners, resModule, tempfile);
                Log.d(TAG, "开始下载, url=" + url + ";localPath=" + localPath + ";all=" + all);
                setModuleStatus(resModule.getClass(), IResDownloadListener.STATUS_DOWNLOADING);
            }

            @Override
            public void onFinish(String url, String localPath) {
                //下载完成
                Log.d(TAG, "下载成功 " + resModule.getModuleName());
                setModuleStatus(resModule.getClass(), IResDownloadListener.STATUS_DOWNLOADED);
                long finish = System.currentTimeMillis();
                long finishTxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalTxBytes();
                long finishRxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalRxBytes();
                //下载耗时（毫秒）、上传字节数、下载字节数
                Log.d(TAG, "time=" + (finish - start) + ";txbytes=" + (finishTxBytes - startTxBytes) + ";rxbytes=" + (finishRxBytes - startRxBytes));
                if (TextUtils.isEmpty(tempfile)) {//下载失败了
                    ListenersUtil.notifyFinished(mContext, downloadListeners, resModule, false);
                    return;
                }

                File tmpFile = new File(tempfile);
                // If the rename fails, verification still runs on the final path, and its result
                // decides what listeners are told.
                boolean res = tmpFile.renameTo(new File(getModuleFilePath(resModule)));
                if (!res) {
                    Log.e(TAG, "文件移动失败，移动后文件不存在 " + tmpFile.getAbsolutePath() + " --> " + getModuleFilePath(resModule));
                }

                handleDownloadedModule(mContext, downloadListeners, resModule, getModuleFilePath(resModule));
            }

            @Override
            public void onProgress(String url, int numpic, int progress) {

            }

            @Override
            public void onFail(String url, String localPath) {
                // Clears the file the module reports as its download path before the module is
                // marked as failed.
                deleteModuleFileInDir(resModule);
                //下载失败
                Log.e(TAG, "下载失败 " + resModule.getModuleName());
                setModuleStatus(resModule.getClass(), IResDownloadListener.STATUS_DOWNLOAD_FAIL);
                long finish = System.currentTimeMillis();
                long finishTxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalTxBytes();
                long finishRxBytes = XModuleCenter.moduleForProtocol(PTrafficStat.class).getTotalRxBytes();
                //下载耗时（毫秒）、上传字节数、下载字节数
                Log.d(TAG, "time=" + (finish - start) + ";txbytes=" + (finishTxBytes - startTxBytes) + ";rxbytes=" + (finishRxBytes - startRxBytes));
                // A failed download is reported with false, the same way a failed verification is.
                ListenersUtil.notifyFinished(mContext, downloadListeners, resModule, false);
            }
        });
        sampleDownload.setDownloadProgress(new DownloadProgress() {
            @Override
            public void abort() {
            }

            @Override
            public int getAbortState() {
                // abort does nothing and the abort state is fixed at 0, so this manager offers no
                // way to cancel a download once it has started.
                return 0;
            }
        });
        // execute starts the download. From then on, status changes and listener notifications
        // come from the DownLoadListener callbacks above.
        sampleDownload.execute();
    }
}
