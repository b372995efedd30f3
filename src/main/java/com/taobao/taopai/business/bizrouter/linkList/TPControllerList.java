/*
 * Steps a capture session through a chain of pages, loaded from a remote workflow JSON or, if that
 * is empty, from prefixed JSON files in the assets dsl folder. next() picks the workflow named by
 * the session's scene and finds the current node by matching page URLs against the running
 * activity. It runs interceptors, then either starts the next page's URL for result code 2001 or,
 * at the "end" node, builds a result intent and pops the whole stack. The inner activity stack
 * queues pop transactions. Its callback, fed by activity results and new intents, steps the
 * position back, passes the result to the oldest transaction and tears everything down on the
 * entrance activity. initParams must supply the scene before next() can work, and update must
 * track each activity as it comes to the front.
 */
package com.taobao.taopai.business.bizrouter.linkList;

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

import com.taobao.taopai.business.bizrouter.IControllerCallback;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPConfiguration;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.bizrouter.interceptor.InterceptorEngine;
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
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 * Keeps one shared position, currentLink, in a linked list of workflow nodes; next(),
 * skipCurrentLink and the stack callback all move it, and destroySelf resets it to null.
 */
public class TPControllerList implements ITPControllerAdapter {
    public static final String TAG = "TPControllerManager";
    private BizRouterActivityStack activityStack; // activities which are entried TaoPai
    private WorkflowParser workflowParser;
    private WorkflowRepo workflowRepo;
    private InterceptorEngine interceptorEngine;

    private Activity activity; // current activity
    private TaopaiParams mTaopaiParams;
    /**
     * Starts true and turns false only at the end of init; destroySelf sets it back. volatile
     * makes a write from one thread visible to readers on others.
     */
    private volatile boolean isDestroyed = true;
    /**
     * Null until the first next() call locates the node that matches the current activity.
     */
    private TPLinkedList.Link<WorkflowNode> currentLink = null; // current workflow
    private TPConfiguration configuration;

    public static final String WORKFLOW_DSL_DIR_NAME = "dsl";
    public static final String WORKFLOW_DSL_PREFIX = "taopai_workflow_";

    public TPControllerList(Activity activity) {
        init(activity);
    }

    /**
     * Returns the names directly under assets/dsl that start with the workflow prefix. If listing
     * throws, the error is printed and an empty list comes back, so init ends up with no asset
     * workflows.
     */
    private ArrayList<String> listWorkflowFiles(Context context) {
        ArrayList<String> files = new ArrayList<>(8);
        String[] assetFiles = null;
        try {
            assetFiles = context.getAssets()
                    .list(WORKFLOW_DSL_DIR_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (assetFiles != null) {
            for (String f : assetFiles) {
                if (!TextUtils.isEmpty(f) && f.startsWith(WORKFLOW_DSL_PREFIX)) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /**
     * The remote config takes priority: asset files are read only when it is empty. Every readable
     * asset file is parsed into the same repo; a file that fails to read or is empty is skipped,
     * and the rest are still parsed.
     */
    private void init(Activity activity) {
        interceptorEngine = new InterceptorEngine();
        activityStack = new BizRouterActivityStack();
        workflowRepo = new WorkflowRepo();
        workflowParser = new WorkflowParser();

        String workflowJson = OrangeUtil.getWorkflowConfig();

        if (TextUtils.isEmpty(workflowJson)) {
            // parse filenames prefixed by "taopai_workflow_" in assets/dsl directory
            List<String> filenames = listWorkflowFiles(activity);
            for (String fname: filenames) {
                String jsonStr;
                try {
                    jsonStr = AssetUtil.readAsString(activity.getAssets(), WORKFLOW_DSL_DIR_NAME + "/" + fname);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                if (!TextUtils.isEmpty(jsonStr)) {
                    workflowParser.parseWorkflows(workflowRepo, jsonStr);
                } else {
                    continue;
                }
            }
        } else {
            workflowParser.parseWorkflows(workflowRepo, workflowJson);
        }

        isDestroyed = false;
        configuration = new TPConfiguration();
        configuration.fetchConfig();
    }

    public void popAllWithIntent(Intent data) {
        popAll(data);
    }

    /**
     * Moves one node forward without navigating, running interceptors or handling the "end" node.
     */
    public void skipCurrentLink() {
        currentLink = currentLink.next();
    }

    /**
     * Reuses the current activity's launching intent as the result and merges in the given extras.
     * It dereferences mTaopaiParams, so initParams must have stored params before this runs with a
     * live activity.
     */
    @Nullable
    public Intent buildResultIntent(Bundle data) {
        if (activity == null) {
            return null;
        }

        Intent resultIntent = activity.getIntent();
        if (data != null) {
            resultIntent.putExtras(data);
        }

        // remove serializable object
        if (!mTaopaiParams.includeSerializable && resultIntent.getExtras() != null) {
            // Intent.getExtras returns a new Bundle copy, so removing extras from the intent does
            // not change the key set being iterated.
            Set<String> keys = resultIntent.getExtras().keySet();
            for (String k : keys) {
                Object obj = resultIntent.getExtras().get(k);
                if (obj instanceof TixelDocument || obj instanceof ShareVideoInfo || obj instanceof TaopaiParams) {
                    resultIntent.removeExtra(k);
                }
            }
        }

        // Validation runs after stripping, so it sees exactly the extras the caller will receive.
        SessionResult.validateResult(resultIntent, MediaModuleTracker.TRACKER);

        activity.setResult(Activity.RESULT_OK, resultIntent);
        return resultIntent;
    }

    /**
     * Resolves the URL as a VIEW intent limited to this app's package. The result is true only
     * when the resolved activity's class name equals act's class, so a URL handled by another
     * screen gives false, as does an empty URL or a null activity.
     */
    public boolean isActivityForUrl(String url, Activity act) {
        boolean isOk = false;
        if (!TextUtils.isEmpty(url) && act != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(act.getPackageName());
            intent.setData(uri);
            PackageManager pm = act.getApplicationContext().getPackageManager();
            ResolveInfo pkg = pm.resolveActivity(intent, 0);
            if (pkg != null) {
                String className = act.getClass().getName();
                isOk = className.equals(pkg.activityInfo.name);
            }
        }
        return isOk;
    }

    /**
     * The key is the two strings joined, so scene "a" with flag "b" looks up workflow "ab".
     * Returns the first node's page URL, or "" if there is no such workflow or it has no first
     * link.
     */
    public String getStartUrl(String scene, String flag) {
        String name = scene + flag;
        Workflow workflow = workflowRepo.getWorkflow(name);
        if (workflow != null) {
            TPLinkedList.Link<WorkflowNode> link = workflow.peekLink();
            if (link != null) {
                return link.data.pageUrl;
            }
        }
        return "";
    }

    @Override
    public boolean hasScene() {
        return workflowRepo != null && mTaopaiParams != null && !TextUtils.isEmpty(mTaopaiParams.scene)
                && workflowRepo.getWorkflow(mTaopaiParams.scene) != null;
    }

    @Override
    public void destroySelf() {
        if (activityStack != null) {
            activityStack.destroy();
        }

        if (currentLink != null) {
            currentLink = null;
        }

        if (activity != null) {
            activity = null;
        }

        isDestroyed = true;
    }

    @Override
    public void initParams(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }

        mTaopaiParams = TaopaiParams.from(intent.getData());
    }

    /**
     * Queues a pop of numberOfPage - 1 pages, because finishing the current activity counts as the
     * first page. For example, 3 queues a transaction for 2 and finishes this one.
     */
    public void popActivities(int numberOfPage) {
        if (activityStack != null && activity != null) {
            activityStack.popTo(activity, numberOfPage);
        }
    }

    /**
     * Returns null if no params were set or if cloning throws; callers get a separate object they
     * can change.
     */
    @Nullable
    public TaopaiParams copyParams() {
        if (mTaopaiParams == null) {
            return null;
        }

        try {
            return (TaopaiParams)mTaopaiParams.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "clone TaopaiParams failed", e);
        }

        return null;
    }

    @Override
    public void update(Activity current) {
        activity = current;
        activityStack.setCurrentActivity(activity);
    }

    @Override
    public void updateParams(TaopaiParams params) {
    }

    @Override
    public IControllerCallback getControllerCallback() {
        if (activityStack == null) {
            activityStack = new BizRouterActivityStack();
        }

        return activityStack.getCallback();
    }

    @Override
    public void nextTo(String url, Bundle bundle) {
       try {
           ITPNavAdapter navAdapter = NavSupport.navigation(activity);
           navAdapter.forResult(2001).putExtra(bundle)
                   .start(url);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    @Override
    public void nextTo(String url, Bundle bundle, int requestCode) {
        try {
            ITPNavAdapter navAdapter = NavSupport.navigation(activity);
            navAdapter.forResult(requestCode).putExtra(bundle)
                    .start(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nextTo(String url, Bundle bundle, int[] flags) {
        try {
            ITPNavAdapter navAdapter = NavSupport.navigation(activity);
            ITPNavAdapter navAdapterTmp = navAdapter.forResult(2001).putExtra(bundle);
            for (int flag : flags) {
                navAdapterTmp.addFlags(flag);
            }

            navAdapterTmp.start(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nextTo(String url, Bundle bundle, String tag) {
        this.nextTo(url, bundle);
    }

    @Override
    public void nextTo(String url, Bundle bundle, int requestCode, String tag) {
        this.nextTo(url, bundle, requestCode);
    }

    @Override
    public void nextTo(Fragment fragment, String url, Bundle bundle, int requestCode, String tag) {
        this.nextTo(fragment, url, bundle, requestCode);
    }

    @Override
    public void nextTo(Fragment fragment, String url, Bundle bundle, int requestCode) {
        try {
            ITPNavAdapter navAdapter = NavSupport.navigation(activity);
            navAdapter.withFragment(fragment).forResult(requestCode).putExtra(bundle)
                    .start(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void popAll(@Nullable Intent intent) {
        if (activityStack != null && activity != null) {
            activityStack.popAllActivities(activity, intent);
        }
    }

    @Override
    public boolean next(Bundle bundle, String tag, int requestCode, Fragment fragment) {
        return next(bundle);
    }

    @Override
    public boolean next(Bundle bundle, String tag, int requestCode) {
        return next(bundle);
    }

    @Override
    public boolean next(Bundle bundle, String tag) {
        return next(bundle);
    }

    public boolean next() {
        return next(null);
    }

    @Override
    public boolean next(Bundle bundle) {
        if (workflowRepo == null) {
            Log.e(TAG, "run to next fail: 1");
            return false;
        }

        if (mTaopaiParams == null) {
            Log.e(TAG, "run to next fail: 2");
            return false;
        }

        Workflow workflow = workflowRepo.getWorkflow(mTaopaiParams.scene);

        // On the first call the position is unknown, so the loop walks from the first node until a
        // page URL resolves to the current activity. This lets a session enter the workflow
        // partway through.
        if (currentLink == null) {
            // current workflow dose not set, set the first as current workflow
            if (workflow != null) {
                currentLink = workflow.peekLink();
            }

            if (currentLink == null) {
                Log.e(TAG, "run to next fail: 3");
                return false;
            }

            if (activityStack != null && !TextUtils.isEmpty(currentLink.data.pageUrl)) {
                // The 100-step cap stops the search if the walk keeps going without finding the
                // activity or reaching an "end" node.
                int count = 100;
                while (!activityStack.matchesUrl(currentLink.data.pageUrl, activity)) {
                    count--;
                    if (count == 0) {
                        Log.e(TAG, "run to next fail: 4");
                        return false;
                    }

                    // turn to next workflow
                    currentLink = currentLink.next();
                    // "end" marks the final node; reaching it during the search means no page in
                    // the workflow matches the activity.
                    if ("end".equals(currentLink.data.pageUrl)) {
                        // no match
                        Log.e(TAG, "run to next fail: 5");
                        return false;
                    }
                }
            }
        }

        // This check also applies when currentLink was set by an earlier call, because the scene
        // lookup is repeated on every call.
        if (workflow == null) {
            Log.e(TAG, "run to next fail: 6");
            return false;
        }

        try {
            // find the next workflow
            String pageName = currentLink.data.pageName;
            TPLinkedList.Link<WorkflowNode> link = currentLink.next();
            if (link == null) {
                Log.e(TAG, "run to next fail: 7");
                return false;
            }
            // The last link has no following page, even though the list itself still links past
            // it.
            if (currentLink == workflow.getLastLink()) {
                Log.e(TAG, "run to next fail: 7");
                return false;
            }
            String nextPage = link.data.pageUrl;
            String nextPageName = link.data.pageName;
            // When an interceptor returns true it takes over this step: the method returns true
            // without moving currentLink, so a later next() tries the same transition again.
            if (interceptorEngine.intercept(activity, bundle, pageName, nextPageName)) {
                Log.e(TAG, "run to next fail: 8");
                return true;
            }

            // An empty target URL fails before currentLink moves, so the position stays on the
            // current page.
            if (TextUtils.isEmpty(nextPage)) {
                Log.e(TAG, "run to next fail: 9");
                return false;
            }

            currentLink = link;
            Log.e(TAG, "run to next: " + currentLink.data.pageName);

            // At the end node the bundle becomes the session result and all pages are popped. The
            // method still returns true when there is no activity and no intent could be built.
            if ("end".equals(currentLink.data.pageUrl)) {
                Intent resultIntent = buildResultIntent(bundle);
                if (resultIntent != null) {
                    popAllWithIntent(resultIntent);
                }
                return true;
            }

            // Both branches use request code 2001, so results come back through the stack
            // callback; the bundle is attached only when it is not null.
            if (bundle == null) {
                ITPNavAdapter navAdapter = NavSupport.navigation(activity);
                navAdapter.forResult(2001)
                        .start(nextPage);
            } else {
                ITPNavAdapter navAdapter = NavSupport.navigation(activity);
                navAdapter.forResult(2001)
                        .putExtra(bundle)
                        .start(nextPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "run to next fail: 10: " + e.toString());
            return false;
        }
        return true;
    }


    @Override
    public String getEntranceInternal(@NonNull Activity fromActivity, String name) {
        Workflow workflow = workflowRepo.getWorkflow(name);
        if (workflow != null) {
            TPLinkedList.Link<WorkflowNode> link = workflow.peekLink();
            if (link != null) {
                String path = link.data.pageUrl;
                destroySelf();
                return path;
            }
        }
        destroySelf();
        return "";
    }

    @Override
    public TaopaiParams getParams() {
        return null;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public boolean isEntranceActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (mTaopaiParams == null || TextUtils.isEmpty(mTaopaiParams.scene)) {
            return isDefaultEntrance(activity);
        }

        Workflow workflow = workflowRepo.getWorkflow(mTaopaiParams.scene);
        if (workflow == null) {
            return isDefaultEntrance(activity);
        }

        String entranceUrl = WorkflowParser.getUrlByName(workflow.getStartNode().pageName);
        return isActivityForUrl(entranceUrl, activity);
    }

    /**
     * True if the activity is the one registered for any of the four record page URLs.
     */
    public boolean isDefaultEntrance(Activity activity) {
        if (activity != null) {
            Log.e(TAG, "go default: " + activity.getClass().getName());
            boolean isEnterActivity = isActivityForUrl(PageUrlConstants.recordUrl, activity)
                    || isActivityForUrl(PageUrlConstants.socialRecordUrl, activity)
                    || isActivityForUrl(PageUrlConstants.socialRecordV1Url, activity)
                    || isActivityForUrl(PageUrlConstants.socialRecordRefactorUrl, activity);
            return isEnterActivity;
        } else {
            return false;
        }
    }

    @Override
    public boolean isGrapStructure() {
        return false;
    }

    /**
     * Reads from the configuration that init fetched.
     */
    public JSONObject getConfig(String key) {
        return configuration.getSubConfig(key);
    }

    /**
     * An inner, non-static class, so its callback can read and move the outer currentLink. Pending
     * pops wait in a FIFO queue, and each result callback is handled by the oldest one.
     */
    public class BizRouterActivityStack {
        private Activity currentActivity;
        private ConcurrentLinkedQueue<RouterTransaction> transactionQueue;
        private IControllerCallback ctrlCallback;

        public BizRouterActivityStack() {
            currentActivity = null;
            transactionQueue = new ConcurrentLinkedQueue<>();
            ctrlCallback = new IControllerCallback() {
                // First steps the position back one node if the activity receiving the result is
                // the previous node's page, which is what happens when a page above it has closed.
                // It then passes the result to the oldest transaction and removes that transaction
                // only once it reports finished, so one pop can span several callbacks.
                private void handleCallback(int result, int requestCode, Intent data, Activity taopaiActivity) {
                    if (TPControllerList.this.currentLink != null) {
                            TPLinkedList.Link<WorkflowNode> link = TPControllerList.this.currentLink.previous();
                            if (link != null && link.data != null && !TextUtils.isEmpty(link.data.pageUrl) && matchesUrl(link.data.pageUrl, taopaiActivity)) {
                                TPControllerList.this.currentLink = TPControllerList.this.currentLink.previous();
                                if (TPControllerList.this.currentLink.data != null && TPControllerList.this.currentLink.data.pageName != null) {
                                    Log.e(TAG, "back to previous: " + TPControllerList.this.currentLink.data.pageName);
                                }
                            }
                        }

                    // With nothing queued the result came from an ordinary back navigation. It is
                    // only logged, and currentActivity is left unchanged.
                    if (transactionQueue.isEmpty()) {
                       // transactionQueue not ready
                        Log.e(TAG, "transactionQueue empty" + ", TPControllerManager: " + TPControllerList.this.toString()
                                + "Stack: " + TPControllerList.this.toString());
                    } else {
                        RouterTransaction tractionCurrent = transactionQueue.peek();
                        if (tractionCurrent != null) {
                            tractionCurrent.handleResult(result, requestCode, data, taopaiActivity);
                            if (tractionCurrent.isFinished()) {
                                transactionQueue.poll();
                            }

                            // Reaching the entrance activity ends the session: both this
                            // controller and the shared instance are destroyed, and the early
                            // return skips updating currentActivity.
                            if (TPControllerList.this.isEntranceActivity(taopaiActivity)) {
                                Log.e(TAG, "is entrance activity, destroy");
                                TPControllerList.this.destroySelf();
                                TPControllerInstance.destroyInstance();
                                return;
                            }

                            currentActivity = taopaiActivity;
                        }
                    }
                }

                @Override
                public void onOnActivityResult(int result, int requestCode, Intent data, Activity taopaiActivity) {
                    handleCallback(result, requestCode, data, taopaiActivity);
                }

                @Override
                public void onOnNewIntent(Intent data, Activity taopaiActivity) {
                    handleCallback(0, Activity.RESULT_OK, data, taopaiActivity);
                }

            };
        }

        private boolean canPop(Activity activity) {
            return true;
        }

        public void setCurrentActivity(Activity currentActivity) {
            this.currentActivity = currentActivity;
        }

        public IControllerCallback getCallback() {
            return ctrlCallback;
        }

        /**
         * Same resolution as isActivityForUrl, but without null or empty checks, so url and
         * activity must both be non-null.
         */
        public boolean matchesUrl(String url, Activity activity) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(activity.getPackageName());
            intent.setData(uri);

            PackageManager pm = activity.getApplicationContext().getPackageManager();
            ResolveInfo pkg = pm.resolveActivity(intent, 0);
            return pkg != null && activity.getClass().getName().equals(pkg.activityInfo.name);
        }

        /**
         * The transaction is queued before finish so that it is already waiting when the activity
         * below receives this result through the callback.
         */
        public void popAllActivities(Activity activity, Intent data){
            if (!canPop(activity)) {
                return;
            }
            Log.e(TAG, "pop all, current activity: " + activity.getClass().getName());
            PopAllRouterTransaction transaction = new PopAllRouterTransaction();
            transactionQueue.add(transaction);

            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

        /**
         * Only clears the current activity; the queue and the callback stay in place.
         */
        public void destroy() {
            currentActivity = null;
        }

        /**
         * Same ordering as popAllActivities: the transaction goes into the queue before the finish
         * that triggers its first callback.
         */
        public void popTo(Activity activity, int numberOfPage) {
            if (!canPop(activity)) {
                return;
            }
            PopRouterTransaction transaction = new PopRouterTransaction(numberOfPage - 1);
            transactionQueue.add(transaction);
            activity.finish();
        }
    }

}
