/*
 * Moves the user through pages defined by a workflow graph, chosen by the scene in the launch
 * parameters. init parses a workflow definition into a repo. next then locates the cursor vertex
 * for the current activity and follows the edge whose weight matches the destination. It either
 * starts that page, pops back for an unwind action, or pops everything at an end page. Activity
 * results arrive through ctrlCallback, which moves the cursor back one vertex and feeds the head
 * of a queue of RouterTransactions. The navigation activity is set only by update, and params only
 * by initParams or updateParams, so both must be called before next.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopai.business.bizrouter.IControllerCallback;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.bizrouter.interceptor.InterceptorEngine;
import com.taobao.taopai.business.bizrouter.transaction.PopAllRouterTransaction;
import com.taobao.taopai.business.bizrouter.transaction.RouterTransaction;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.tixel.android.res.AssetUtil;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.common.ITPNavAdapter;
import com.taobao.taopai.embed.NavSupport;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

//graph-based workflow controller
public class TPControllerGraph implements ITPControllerAdapter {

    public static final String TAG = "TPControllerGraph";
    private static volatile boolean isAlive = false;
    /**
     * Vertex for the page currently shown; it is re-derived from the workflow on every next call
     * and moved back by activity results.
     */
    private Graph.Vertex<WorkflowNode> cursor = null;
    private WorkflowRepo repo;
    private WorkflowParser parser;
    private TaopaiParams params;
    private Activity activity;
    /**
     * Transactions run one at a time from the head, and each stays queued across several results
     * until it reports finished.
     */
    private ConcurrentLinkedQueue<RouterTransaction> transactionQueue = new ConcurrentLinkedQueue<>();
    private InterceptorEngine interceptorEngine;
    /**
     * Starts true and becomes false only after a workflow definition is parsed; destroySelf sets
     * it back to true.
     */
    private volatile boolean isDestroyed = true;

    public static final String WORKFLOW_DSL_DIR_NAME = "dsl";
    public static final String WORKFLOW_DSL = "workflow_graph_default.json";

    public TPControllerGraph(Activity activity) {
        init(activity);
    }

    /**
     * A cursor page named newFlag is started without forResult, so no request code is attached to
     * it.
     */
    private void startPage(Bundle bundle, String url, int requestCode, Fragment fragment) {

        if (cursor.data.name.equals("newFlag")) {
            NavSupport.navigation(activity).withFragment(fragment).putExtra(bundle).start(url);
        } else {
            NavSupport.navigation(activity).withFragment(fragment).forResult(requestCode).putExtra(bundle).start(url);
        }

    }

    /**
     * Starts at the second vertex in list order and walks forward until it finds a vertex whose
     * page resolves to the current activity, stopping after 100 steps. The found vertex is pushed
     * onto the workflow's visited stack, which trims any entries above an earlier visit.
     */
    private boolean advanceCursor(Workflow flow) {
       if (flow != null ) {
            cursor = flow.getSecond();
        }


        if (cursor == null) {
            Log.e(TAG, "run to next fail: 3");
            return false;
        }

        int loop = 100;
        while (!WorkUtils.canOpenPage(cursor.data.pageUrl, activity)) {
            --loop;
            if (loop == 0) {
                Log.e(TAG, "run to next fail: 4");
                return false;
            }
            cursor = flow.getNextVertex(cursor.name);
            if (cursor == null) {
                Log.e(TAG, "run to next fail: 5");
                return false;
            }
        }
        flow.pushVertex(cursor);
        return true;
    }

    private void init(Activity activity) {
        interceptorEngine = new InterceptorEngine();
        parser = new WorkflowParser();

        // A remotely configured definition wins, and the bundled asset is read only when it is
        // empty. If neither yields text, repo stays null and every next call fails at its repo
        // check.
        String dsl = OrangeUtil.getWorkflowDsl();
        if (TextUtils.isEmpty(dsl)) {
            try {
                dsl = AssetUtil.readAsString(activity.getAssets(), WORKFLOW_DSL_DIR_NAME + "/" + WORKFLOW_DSL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(dsl)) {
            return;
        }
        repo = parser.parseWorkflows(dsl);

        isDestroyed = false;

    }

    public static boolean isAlive() {
        return isAlive;
    }


    private IControllerCallback ctrlCallback = new IControllerCallback() {
        @Override
        public void onOnActivityResult(int requestCode, int resultCode,
                                       Intent data, Activity activity) {
            handleActivityResult(requestCode, resultCode, data, activity);
        }

        @Override
        public void onOnNewIntent(Intent intent, Activity activity) {

        }


        // Moves the cursor to a vertex with an edge into it whose page is the activity now
        // receiving the result, so the next forward step starts from that page. If no vertex
        // matches, the result is not passed to any transaction.
        private void handleActivityResult(int requestCode, int resultCode,
                                          Intent data, Activity activity) {


            if (cursor != null) {
                Workflow flow = repo.findWorkflow(params.scene);
                cursor = flow.findReachableVertex(cursor,activity);
                if (cursor == null) {
                    Log.e(TAG, "can not find previous cursor");
                    return;
                }else if (cursor.data != null && cursor.data.pageName != null) {
                    Log.e(TAG, "back to previous: " + cursor.data.pageName);
                }
            }

            if (transactionQueue.isEmpty()) {
                Log.e(TAG, "transactionQueue empty");
                return;
            }
            // The head transaction handles the result and is removed only once finished, so a pop
            // that spans several activities consumes several results. When the receiving activity
            // is the workflow's entrance, the controller and its shared instance are torn down.
            RouterTransaction transaction = transactionQueue.peek();
            if (transaction != null) {
                transaction.handleResult(requestCode, resultCode, data, activity);
                if(transaction.isFinished()){
                    transactionQueue.poll();
                }
                //if current is entrance, destroy self
                if (isEntranceActivity(activity)) {
                    Log.e(TAG, "is entrance activity, destroy");
                    destroySelf();
                    TPControllerInstance.destroyInstance();
                    return;
                }
            }

        }
    };

    @Override
    public boolean isGrapStructure() {
        return true;
    }

    /**
     * Sets an OK result on the current activity, queues a pop-all transaction unless that activity
     * is the entrance, then finishes it so the result reaches the activity below.
     */
    public void popAllActivities(Activity activity, Intent resultData) {
        Log.e(TAG, "pop all, current activity: " + activity.getClass().getName());
        activity.setResult(android.app.Activity.RESULT_OK, resultData);
        if (isEntranceActivity(activity)) {
            Log.e(TAG, "is entrance activity, destroy");
            destroy();
        }  else {
            PopAllRouterTransaction transaction = new PopAllRouterTransaction();
            transactionQueue.add(transaction);
        }
        activity.finish();
    }
    /**
     * Uses the current activity's own intent, with the bundle's extras added, as the result data.
     */
    private void popAllWithBundle(Bundle bundle) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            popAllActivities(activity, intent);
        }
    }

    /**
     * The current activity is finished here, so only popCount minus one pops are queued for later
     * results. Example: popCount 3 finishes this activity now and queues a transaction that
     * finishes two more as OK results with code 2001 return; popCount 0 or 1 queues nothing.
     */
    public void popTo(Bundle bundle,Activity activity,int popCount){

        if(popCount>1){
            PopRouterTransaction transaction = new PopRouterTransaction(popCount-1);
            transactionQueue.add(transaction);
        }

        Intent intent = activity.getIntent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }


    public void destroy() {

    }




    @Override
    public void destroySelf() {

        if (transactionQueue != null) {
            transactionQueue.clear();
        }
        if (params != null) {
            params = null;
        }

        if (activity != null) {
            activity = null;
        }
        if (cursor != null) {
            cursor = null;
        }
        isDestroyed = true;

    }

    /**
     * Request code 2001 is the code PopRouterTransaction checks, so pages opened with another code
     * are not popped by it.
     */
    public boolean nextPage(String destination) {
        return next(null, destination, 2001);
    }

    public boolean nextPage(String destination, int requestCode) {
        return next(null, destination, requestCode);
    }


    @Override
    public IControllerCallback getControllerCallback() {
        return ctrlCallback;
    }

    /**
     * Returns the page url of the scene's second vertex, or an empty string when the workflow or
     * vertex is missing. Either way destroySelf clears the controller state first, and repo must
     * be non-null.
     */
    @Override
    public String getEntranceInternal(@NonNull Activity activity, String scene) {
        Workflow flow = repo.findWorkflow(scene);
        if (flow != null) {
            Graph.Vertex vertex=flow.getSecond();
            if(vertex!=null){
                destroySelf();
                return ((WorkflowNode)vertex.data).pageUrl;
            }
        }
        destroySelf();
        return "";
    }

    @Override
    public TaopaiParams getParams() {
        return params;
    }


    @Override
    public boolean hasScene() {
        return (repo != null
                && params != null
                && !TextUtils.isEmpty(params.scene)
                && repo.findWorkflow(params.scene) != null);

    }

    /**
     * Params come only from the intent's data uri; without one, the current params are kept.
     */
    @Override
    public void initParams(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        params = TaopaiParams.from(intent.getData());
    }


    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Compares against the url the parser looks up for the second vertex's page name, not the url
     * stored on the node.
     */
    @Override
    public boolean isEntranceActivity(Activity activity) {
        if (activity != null && params != null && !TextUtils.isEmpty(params.scene)) {
            Workflow flow = repo.findWorkflow(params.scene);
            if (flow != null) {
                Graph.Vertex vertex = flow.getSecond();
                 return WorkUtils.canOpenPage(parser.getPageUrl(((WorkflowNode) vertex.data).pageName), activity);
            }
        }
        return false;
    }

    /**
     * These overloads default to an empty destination, which getNeighbor treats as the first edge,
     * and to request code 2001.
     */
    public boolean next() {
        return next(null, "", 2001);
    }

    @Override
    public boolean next(Bundle bundle) {
        return next(bundle, "", 2001);
    }

    @Override
    public boolean next(Bundle bundle, String destination) {
        return next(bundle, destination, 2001);
    }

    @Override
    public boolean next(Bundle bundle, String destination, int requestCode) {
        return next(bundle, destination, requestCode, null);
    }

    @Override
    public boolean next(Bundle bundle, String destination, int requestCode, Fragment fragment) {
        Log.e(TAG, "---------->new WorkFlow");
        if (repo == null) {
            Log.e(TAG, "run to next fail: workflowRepo");
            return false;
        }
        if (params == null) {
            Log.e(TAG, "run to next fail: params ");
            return false;
        }
        Workflow flow = repo.findWorkflow(params.scene);
        if (flow == null) {
            Log.e(TAG, "run to next fail: workflow");
            return false;
        }

        // Repositions the cursor from the current activity; without a match, nothing is navigated.
        if (!advanceCursor(flow)) {
            return false;
        }

        try {
            String sourcePageName = cursor.data.pageName;
            // The destination is used as the edge weight to follow from the cursor.
            Graph.Vertex<WorkflowNode> nextVertex = flow.findNext(cursor, destination);
            if (nextVertex == null) {
                Log.e(TAG, "run to next fail: 7");
                return false;
            }

            String nextUri = nextVertex.data.pageUrl;
            String desPageName = nextVertex.data.pageName;

            // An interceptor that handles the step counts as success: true is returned and the
            // cursor stays on the source page.
            if (this.interceptorEngine.intercept(activity, bundle, sourcePageName, desPageName)) {
                Log.e(TAG, "run to next fail: 8");
                return true;
            }

            if (TextUtils.isEmpty(nextUri)) {
                Log.e(TAG, "run to next fail: 9");
                return false;
            }


            // An end page closes the whole flow instead of opening a page.
            if ("end".equals(nextVertex.data.pageUrl)) {
                popAllWithBundle(bundle);
                return true;
            }

            // An empty kind, returned when the definition has no matching action, leads to a
            // normal page start.
            String actionKind =  flow.getActionKind(sourcePageName,desPageName);

            // An unwind finishes activities back toward the destination, using the count taken
            // from the visited stack; the cursor is not reassigned here.
            if(actionKind.equals("unWind")){
                int popCount= flow.countPopsBetween(cursor,nextVertex);
                popTo(bundle,activity,popCount);
            }else {
                startPage(bundle, nextUri, requestCode, fragment);
                // The cursor advances only after the page is started, so an exception from
                // startPage leaves it on the source page.
                cursor = nextVertex;
                Log.e(TAG, "run to next: " + cursor.data.pageName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "run to next fail: 10: " + e.toString());
            return false;
        }
        return true;
    }

    @Override
    public void nextTo(Fragment fragment, String uri, Bundle bundle, int requestCode) {
        try {
            NavSupport.navigation(activity).withFragment(fragment).forResult(requestCode).putExtra(bundle).start(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a configured scene, the workflow picks the target and the uri is ignored; otherwise the
     * uri is opened directly.
     */
    @Override
    public void nextTo(Fragment fragment, String uri, Bundle bundle, int requestCode, String destination) {
        if (hasScene()) {
            next(bundle,destination,requestCode,fragment);
            return;
        }
        nextTo(fragment, uri, bundle, requestCode);
    }

    @Override
    public void nextTo(String uri, Bundle bundle) {
        try {
            NavSupport.navigation(activity).forResult(2001).putExtra(bundle).start(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void nextTo(String uri, Bundle bundle, int requestCode) {
        try {
            NavSupport.navigation(activity).forResult(requestCode).putExtra(bundle).start(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nextTo(String uri, Bundle bundle, int requestCode, String destination) {
        if (hasScene()) {
            next(bundle, destination, requestCode);
            return;
        }
        nextTo(uri, bundle, requestCode);
    }

    @Override
    public void nextTo(String uri, Bundle bundle, String destination) {
        if (hasScene()) {
            next(bundle, destination);
            return;
        }
        nextTo(uri, bundle);
    }

    /**
     * Every given flag is added before the page starts, and a result is always requested with code
     * 2001.
     */
    @Override
    public void nextTo(String uri, Bundle bundle, int[] flag) {
        try {
            ITPNavAdapter navAdapter=NavSupport.navigation(activity).forResult(2001).putExtra(bundle);
            for(int flg:flag){
                navAdapter.addFlags(flg);
            }
            navAdapter.start(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void popAll(Intent data) {
        popAllActivities(activity, data);
    }

    /**
     * The only place the navigation activity is stored; init reads assets through its argument but
     * does not keep it.
     */
    @Override
    public void update(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument leaves the current params in place.
     */
    @Override
    public void updateParams(TaopaiParams params) {
        if (params != null) {
            this.params = params;
        }
    }


}
