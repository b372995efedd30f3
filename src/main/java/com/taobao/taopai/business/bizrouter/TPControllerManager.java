/*
 * Moves a user between the pages of a multi-step flow, following workflows parsed from DSL files
 * in the app's assets. One shared instance is created lazily from an activity. While it is built,
 * each asset under "dsl" whose name has the workflow prefix is parsed into one repository, and
 * remote page configuration is fetched. The data URI of the launching intent becomes TaopaiParams,
 * whose scene picks a workflow. next() walks that workflow's linked nodes: it runs interceptors
 * and starts the next page for result 2001, or it builds a result intent and finishes the flow
 * when it reaches the "end" node. The inner activity stack queues pop transactions. Its callback,
 * fed by activity results and new intents, steps the position back and feeds the head transaction.
 * The static entrance helpers build a temporary instance only to read the first page URL, then
 * destroy it.
 */
package com.taobao.taopai.business.bizrouter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.taobao.taopai.business.bizrouter.interceptor.InterceptorEngine;
import com.taobao.taopai.business.bizrouter.linkList.TPLinkedList;
import com.taobao.taopai.business.bizrouter.linkList.Workflow;
import com.taobao.taopai.business.bizrouter.linkList.WorkflowNode;
import com.taobao.taopai.business.bizrouter.linkList.WorkflowParser;
import com.taobao.taopai.business.bizrouter.linkList.WorkflowRepo;
import com.taobao.taopai.business.bizrouter.transaction.PopAllRouterTransaction;
import com.taobao.taopai.business.bizrouter.transaction.PopRouterTransaction;
import com.taobao.taopai.business.bizrouter.transaction.RouterTransaction;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.session.SessionResult;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.tixel.android.res.AssetUtil;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.common.ITPNavAdapter;
import com.taobao.taopai.embed.NavSupport;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.dom.v1.TixelDocument;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * 单例, 根据 scene 对应的 workflow 在页面之间进行跳转.
 */
public class TPControllerManager {
    public static final String TAG = "TPControllerManager";
    /**
     * Asset subdirectory scanned by listWorkflowFiles; init builds read paths with the literal
     * "dsl/", so the two must be changed together.
     */
    public static final String WORKFLOW_DSL_DIR_NAME = "dsl";
    // dsl 文件的前缀
    public static final String WORKFLOW_DSL_PREFIX = "taopai_workflow_";
    /**
     * The shared instance; getInstance and both entrance helpers create it, and destroySelf clears
     * it.
     */
    private static TPControllerManager instance;
    private static ConcurrentHashMap<String, TPControllerManager> instancesByKey = new ConcurrentHashMap<>();
    /**
     * Starts true so isDestroyed() reports true before any instance exists; it is set false on
     * creation and true again in destroySelf, and volatile makes the change visible to other
     * threads.
     */
    private static volatile boolean isDestroyed = true;
    private Activity activity;
    private WorkflowParser workflowParser;
    /**
     * Node of the page the flow is on; null means not yet aligned, and next() then starts from the
     * workflow's first link.
     */
    private TPLinkedList.Link<WorkflowNode> currentLink = null;
    private BizRouterActivityStack activityStack;
    private WorkflowRepo workflowRepo;
    private TPConfiguration configuration;
    /**
     * Parsed from the launching intent's data URI; its scene selects the workflow and
     * includeSerializable controls result stripping.
     */
    private TaopaiParams mTaopaiParams;
    private InterceptorEngine interceptorEngine;


    /**
     * All asset parsing and config fetching happen here, so creating the instance reads every
     * matching DSL file.
     */
    private TPControllerManager(Activity activity) {
        init(activity);
    }

    /**
     * Removes the instance stored under this activity's key and tears it down; a null activity or
     * unknown key does nothing.
     */
    public static void destroyForActivity(Activity activity) {
        if (null == activity) {
            return;
        }
        String key = activityKey(activity);
        TPControllerManager controllerManager = instancesByKey.remove(key);
        if (null != controllerManager) {
            controllerManager.destroySelf();
        }
    }

    /**
     * Double-checked creation: only the activity that creates the instance has its intent turned
     * into params, and later callers reuse those params.
     */
    public static TPControllerManager getInstance(@NonNull Activity activity) {
        if (null == instance) {
            synchronized (TPControllerManager.class) {
                if (null == instance) {
                    instance = new TPControllerManager(activity);
                    Intent intent = activity.getIntent();
                    instance.initParams(intent);
                    isDestroyed = false;
                }
            }
        }
        // Every call rebinds the activity, so navigation and result building act on the most
        // recent caller.
        instance.activity = activity;
        instance.activityStack.setCurrentActivity(activity);
        return instance;
    }

    // 入口页面根据场景进行初始化, 获取第一个跳转页面的url
    public static String getEntranceUrlForScene(@NonNull Activity activity, String scene, String url) {
        // A remote switch can force a fixed URL, returned without building or touching the
        // instance.
        if (OrangeUtil.useDefaultEntrance()) {
            return PageUrlConstants.tpDefaultUrl;
        }
        if (null == instance) {
            synchronized (TPControllerManager.class) {
                if (null == instance) {
                    instance = new TPControllerManager(activity);
                    isDestroyed = false;
                }
            }
        }
        // Lookup key is scene and url joined directly, e.g. scene "a" with url "b" looks up "ab";
        // a missing workflow or empty workflow yields "".
        Workflow workflow = instance.workflowRepo.getWorkflow(scene + url);
        if (null != workflow) {
            TPLinkedList.Link firstStep = workflow.peekLink();
            if (null != firstStep) {
                // destroySelf runs on every path past the switch, so an instance already driving a
                // flow is cleared as well.
                instance.destroySelf();
                return ((WorkflowNode) firstStep.data).pageUrl;
            }
        }
        instance.destroySelf();
        return "";
    }

    /**
     * Keeps only non-empty asset names with the DSL prefix; a listing IOException is printed and
     * yields an empty list.
     */
    private ArrayList<String> listWorkflowFiles(Context context) {
        ArrayList<String> res = new ArrayList<String>(8);
        String[] files = null;
        try {
            files= context.getAssets().list(WORKFLOW_DSL_DIR_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(null != files)
        {
            int len= files.length;
            for (int i = 0; i < len; i++) {
                String name= files[i];
                if(!TextUtils.isEmpty(name) && name.startsWith(WORKFLOW_DSL_PREFIX))
                {
                    res.add(name);
                }
            }
        }
        return res;
    }
    /**
     * Same as getEntranceUrlForScene but keyed by scene alone and without the remote default
     * switch.
     */
    public static String getEntranceInternal(@NonNull Activity activity, String scene) {
        if (null == instance) {
            synchronized (TPControllerManager.class) {
                if (null == instance) {
                    instance = new TPControllerManager(activity);
                    isDestroyed = false;
                }
            }
        }

        Workflow workflow = instance.workflowRepo.getWorkflow(scene);
        if (null != workflow) {
            TPLinkedList.Link entrance = workflow.peekLink();
            if (null != entrance) {
                instance.destroySelf();
                return ((WorkflowNode) entrance.data).pageUrl;
            }
        }

        instance.destroySelf();
        return "";
    }

    /**
     * Repo and parser must exist before the loop because parsing writes workflows into the repo.
     */
    private void init(Activity activity) {
        interceptorEngine = new InterceptorEngine();
        activityStack = new BizRouterActivityStack();
        workflowRepo = new WorkflowRepo();
        workflowParser = new WorkflowParser();
        OrangeUtil.loadConfig();
        String workflow;
        // 解析所有 dsl 文件
        for (String name : listWorkflowFiles(activity)) {
            try {
                // Unreadable or empty files are skipped, so one bad file does not stop the others
                // from loading.
                workflow = AssetUtil.readAsString(activity.getAssets(), "dsl/" + name);
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            if (TextUtils.isEmpty(workflow)) {
                continue;
            }
            workflowParser.parseWorkflows(workflowRepo, workflow);
        }

        configuration = new TPConfiguration();
        configuration.fetchConfig();
    }

    public static boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Key is simple class name plus hash code, e.g. "RecordActivity" and 12345 give
     * "RecordActivity12345"; a null activity gives "".
     */
    private static String activityKey(Activity activity) {
        if (null == activity) {
            return "";
        }
        return activity.getClass().getSimpleName() + activity.hashCode();
    }

    public void popAllWithIntent(Intent intent) {
        // 直接采用resultOK 进行回传
        popAll(intent);
    }

    /**
     * Requires currentLink to be set; otherwise the call throws NullPointerException.
     */
    public void advanceLink() {
        currentLink = currentLink.next();
    }

    /**
     * Reuses the current activity's own intent as the result, merges the bundle into it, and sets
     * RESULT_OK; returns null when no activity is bound.
     */
    @Nullable
    public Intent buildResultIntent(Bundle bundle) {
        if (null != activity) {
            Intent intent = activity.getIntent();
            if(null != bundle) {
                intent.putExtras(bundle);
            }
            // Unless includeSerializable is set, extras holding documents, share info or params
            // are removed before the result is returned. This also needs mTaopaiParams to be
            // non-null.
            if (!mTaopaiParams.includeSerializable && null != intent.getExtras()) {
                for (String key : intent.getExtras().keySet()) {
                    if (intent.getExtras().get(key) instanceof TixelDocument
                            || intent.getExtras().get(key) instanceof ShareVideoInfo
                            || intent.getExtras().get(key) instanceof TaopaiParams) {
                        intent.removeExtra(key);
                    }
                }
            }
            // Result is validated before setResult, so the tracker sees exactly what is returned.
            SessionResult.validateResult(intent, MediaModuleTracker.TRACKER);
            activity.setResult(Activity.RESULT_OK, intent);
            return intent;
        }
        return null;
    }

    /**
     * Creates the stack on demand so hosts can register the callback even after it was cleared.
     */
    public ControllerCallback getCallback() {
        if(activityStack == null) {
            activityStack = new BizRouterActivityStack();
        }

        return activityStack.getCallback();
    }

    /**
     * Resolves an ACTION_VIEW intent for the url inside this app's package and compares the
     * resolved class with the activity's class. It is false for an empty url, a null activity or
     * an unresolved url.
     */
    public boolean isActivityForUrl(String url, Activity activity) {
        if (!TextUtils.isEmpty(url) && null != activity) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (null != resolveInfo) {
                return activity.getClass().getName().equals(resolveInfo.activityInfo.name);
            }
        }
        return false;
    }

    /**
     * Returns a copy so callers cannot change the shared params; missing params or a failed clone
     * give null.
     */
    @Nullable
    public TaopaiParams getTaopaiParams() {
        if (mTaopaiParams == null) {
            return null;
        }
        try {
            return (TaopaiParams) mTaopaiParams.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "clone TaopaiParams failed", e);
            return null;
        }
    }

    // 需要去除对 activity 的强引用
    public void destroySelf() {
        if (null != activityStack) {
            activityStack.destroy();
        }
        if (null != instance) {
            instance.currentLink = null;
            instance.activity = null;
            instance = null;
            isDestroyed = true;
        }
    }

    public JSONObject getConfig(String pageName) {
        // Throws if configuration is null; it is only set at the end of init.
        return configuration.getSubConfig(pageName);
    }


    /**
     * Queues a pop of count pages through the stack; does nothing without a bound activity.
     */
    public void popBack(int count) {
        if (null != activityStack && null != activity) {
            activityStack.popRouter(activity, count);
        }
    }

    public boolean hasScene() {
        // True only when the params carry a non-empty scene that names a parsed workflow.
        if (null != workflowRepo && null != mTaopaiParams && !TextUtils.isEmpty(mTaopaiParams.scene)) {
            Workflow workflow = workflowRepo.getWorkflow(mTaopaiParams.scene);
            return null != workflow;
        }
        return false;
    }

    public void initParams(Intent intent) {
        // Without a data URI the previous params are kept rather than cleared.
        if (null != intent && null != intent.getData()) {
            mTaopaiParams = TaopaiParams.from(intent.getData());
        }
    }

    /**
     * 判断当前 activity是否是进入页面
     * @param activity activity
     * @return true 是进入页面, false 不是进入页面
     */
    public boolean isEntranceActivity(Activity activity) {
        // With a scene that has a workflow, compares against the workflow's start page; with no
        // scene, or a scene without a workflow, it falls back to the default record pages.
        if (null != activity) {
            if (null != mTaopaiParams && !TextUtils.isEmpty(mTaopaiParams.scene)) {
                Workflow workflow = workflowRepo.getWorkflow(mTaopaiParams.scene);
                if (null != workflow) {
                    return isActivityForUrl(WorkflowParser.getUrlByName(workflow.getStartNode().pageName), activity);
                } else {
                    return isDefaultEntranceActivity(activity);
                }
            }
            // 非 scene
            return isDefaultEntranceActivity(activity);
        }
        return false;
    }

    public boolean next() {
        return next(null);
    }

    /**
     * Returns true when the step was handled (navigated, finished, or taken by an interceptor) and
     * false with a numbered log on each failure.
     */
    public boolean next(Bundle bundle) {
        // 1.判断当前 next 参数是否合法
        if (null == workflowRepo) {
            Log.e(TAG, "run to next fail: 1");
            return false;
        }
        if (null == mTaopaiParams) {
            Log.e(TAG, "run to next fail: 2");
            return false;
        }
        Workflow workflow = workflowRepo.getWorkflow(mTaopaiParams.scene);
        // 2.如果 current 为空, 说明是第一次进入, 需要判断页面是否匹配
        if (null == currentLink) {
            if (null != workflow) {
                currentLink = workflow.peekLink();
            }
            if (null == currentLink) {
                Log.e(TAG, "run to next fail: 3");
                return false;
            }
            // 跳过与当前 activity 不匹配的节点, 最多尝试 100 次
            int length = 0;
            // matchesUrl has no empty-url guard, so alignment is skipped when the first node's url
            // is empty.
            if (activityStack != null && !TextUtils.isEmpty(currentLink.data.pageUrl)) {
                while (!activityStack.matchesUrl(currentLink.data.pageUrl, activity)) {
                    ++length;
                    // Bounds the walk at 100 steps and gives up on reaching "end" without a match.
                    if (length >= 100) {
                        Log.e(TAG, "run to next fail: 4");
                        return false;
                    }
                    currentLink = currentLink.next();
                    if ("end".equals(currentLink.data.pageUrl)) {
                        Log.e(TAG, "run to next fail: 5");
                        return false;
                    }
                }
            }

        }
        // workflow 不存在则返回 false
        if (null == workflow) {
            Log.e(TAG, "run to next fail: 6");
            return false;
        }
        try {
            String nowPageName = currentLink.data.pageName;
            TPLinkedList.Link next = currentLink.next();
            // couldn't find
            if (null == next || currentLink == workflow.getLastLink()) {
                Log.e(TAG, "run to next fail: 7");
                return false;
            }
            String pageUrl = ((WorkflowNode) next.data).pageUrl;
            String nextPageName = ((WorkflowNode) next.data).pageName;
            // Interceptors run before currentLink moves, so an intercepted step keeps the position
            // and is reported as handled.
            boolean needIntercept = interceptorEngine.intercept(activity, bundle, nowPageName, nextPageName);
            if (needIntercept) {
                Log.e(TAG, "run to next fail: 8");
                return true;
            }
            if (TextUtils.isEmpty(pageUrl)) {
                Log.e(TAG, "run to next fail: 9");
                return false;
            }
            // Position advances only after all checks pass, so failed steps leave it unchanged.
            currentLink = next;
            Log.e(TAG, "run to next: " + currentLink.data.pageName);
            // 若为 end, 构造 Result Intent result, 清除 activity 栈
            if ("end".equals(currentLink.data.pageUrl)) {
                Intent result = buildResultIntent(bundle);
                if (null != result) {
                    popAllWithIntent(result);
                }
            } else {
                // Extras are attached only when a bundle was given.
                if (null == bundle) {
                    NavSupport.navigation(activity).forResult(2001).start(pageUrl);
                } else {
                    NavSupport.navigation(activity).forResult(2001).putExtra(bundle).start(pageUrl);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "run to next fail: 10: " + e.toString());
            return false;
        }
    }

    /**
     * The nextTo variants open a page outside the workflow: currentLink does not move, and
     * navigation errors are printed and swallowed.
     */
    public void nextTo(Fragment fragment, String url, Bundle bundle, int resultCode) {
        try {
            NavSupport.navigation(activity).withFragment(fragment).forResult(resultCode).putExtra(bundle).start(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextTo(String pageUrl, Bundle bundle) {
        try {
            NavSupport.navigation(activity).forResult(2001).putExtra(bundle).start(pageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextTo(String pageUrl, Bundle bundle, int resultCode) {
        try {
            NavSupport.navigation(activity).forResult(resultCode).putExtra(bundle).start(pageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void nextTo(String pageUrl, Bundle bundle, int[] flags) {
        try {
            // Every given flag is added before start; a null flags array throws inside the try and
            // is swallowed.
            ITPNavAdapter adapter = NavSupport.navigation(activity).forResult(2001).putExtra(bundle);
            for (int flag : flags) {
                adapter.addFlags(flag);
            }
            adapter.start(pageUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void popAll(@Nullable Intent intent) {
        // Needs both the stack and a bound activity; otherwise nothing is finished.
        if (null != activityStack && null != activity) {
            activityStack.popAll(activity, intent);
        }
    }

    /**
     * 判断 activity 是否为默认入口页面
     *
     * @return 是否为默认入口页面
     */
    public boolean isDefaultEntranceActivity(Activity activity) {
        // True when the activity resolves for any of the four record page URLs.
        if (null != activity) {
            Log.e(TAG, "go default: " + activity.getClass().getName());
            if (isActivityForUrl(PageUrlConstants.recordUrl, activity) ||
                    isActivityForUrl(PageUrlConstants.socialRecordUrl, activity) ||
                    isActivityForUrl(PageUrlConstants.socialRecordV1Url, activity) ||
                    isActivityForUrl(PageUrlConstants.socialRecordRefactorUrl, activity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 一个 TPControllerManager 包含一个 RouterActivityStack
     */
    public class BizRouterActivityStack {
        private Activity currentActivity = null;
        /**
         * FIFO of pending pops; the head transaction keeps receiving results until it reports
         * itself finished.
         */
        private ConcurrentLinkedQueue<RouterTransaction> transactionQueue;
        private ControllerCallback callback;

        public BizRouterActivityStack() {
            transactionQueue = new ConcurrentLinkedQueue<>();
            callback = new ControllerCallback() {

                // Runs on every result or new intent: it first steps back, then feeds the head
                // transaction, then either destroys the manager or records the activity.
                private void handleResult(int requestCode, int resultCode, Intent data, Activity activity) {

                    if (null != currentLink) {
                        TPLinkedList.Link<WorkflowNode> pre = currentLink.previous();
                        if (null != pre && null != pre.data && !TextUtils.isEmpty(pre.data.pageUrl)) {
                            // If the activity now showing is the previous node's page, e.g. back
                            // on record from edit, the position moves back so next() continues
                            // from there.
                            if (matchesUrl(pre.data.pageUrl, activity)) {
                                currentLink = currentLink.previous();
                                if (currentLink.data != null && currentLink.data.pageName != null) {
                                    Log.e(TAG, "back to previous: " + currentLink.data.pageName);
                                }
                            }
                        }
                    }

                    // With nothing queued the result is only logged, and neither the entrance
                    // check nor the activity update happens.
                    if (transactionQueue.isEmpty()) {
                        Log.e(TAG, "transactionQueue empty, TPControllerManager: " +
                            TPControllerManager.this.toString() + "Stack: " + TPControllerManager.this.toString());
                    } else {
                        RouterTransaction transaction = transactionQueue.peek();
                        if (null != transaction) {
                            transaction.handleResult(requestCode, resultCode, data, activity);
                            // Polled only when finished, so a multi-page pop keeps consuming
                            // results as each page closes.
                            if (transaction.isFinished()) {
                                transactionQueue.poll();
                            }
                            // 判断当前是否是入口 activity, 然后进行 destroy
                            if (isEntranceActivity(activity)) {
                                Log.e(TAG, "is entrance activity, destroy");
                                TPControllerManager.this.destroySelf();
                            } else {
                                currentActivity = activity;
                            }
                        }
                    }
                }

                @Override
                public void onOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
                    handleResult(requestCode, resultCode, data, activity);
                }

                @Override
                public void onOnNewIntent(Intent intent, Activity activity) {
                    // A new intent is treated as a successful result with request code 0.
                    handleResult(0, Activity.RESULT_OK, intent, activity);
                }
            };
        }

        /**
         * @return 是否允许 pop 操作, 目前总是允许
         */
        private boolean isPopAllowed(Activity activity) {
            return true;
        }

        public void setCurrentActivity(Activity currentActivity) {
            this.currentActivity = currentActivity;
        }

        public ControllerCallback getCallback() {
            return callback;
        }

        /**
         * 判断 url 是否对应该 activity
         *
         * @param activity 要比较的 activity
         * @param url      url
         * @return 是否匹配
         */
        public boolean matchesUrl(String url, Activity activity) {
            // Same resolution as isActivityForUrl but with no guard for an empty url, a null
            // activity or an unresolved url.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);
            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            return activity.getClass().getName().equals(resolveInfo.activityInfo.name);
        }


        public void popAll(Activity activity, Intent intent) {
            if (!isPopAllowed(activity)) {
                return;
            }
            Log.e(TAG, "pop all, current activity: " + activity.getClass().getName());
            PopAllRouterTransaction transaction = new PopAllRouterTransaction();
            // The transaction is queued before finish() so the result reaching the activity below
            // is handled by it.
            transactionQueue.add(transaction);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }

        public void destroy() {
            currentActivity = null;
        }

        public void popRouter(Activity activity, int size) {
            if (!isPopAllowed(activity)) {
                return;
            }
            // finish() below closes one page itself, so the transaction gets the remaining count:
            // popBack(3) queues 2.
            PopRouterTransaction transaction = new PopRouterTransaction(size - 1);
            transactionQueue.add(transaction);
            activity.finish();
        }
    }

    /**
     * Hosts forward onActivityResult and onNewIntent here so the stack can track returns and pops.
     */
    public interface ControllerCallback {
        void onOnActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

        void onOnNewIntent(Intent intent, Activity activity);
    }
}
