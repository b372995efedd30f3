/*
 * Process-wide holder for a single ITPControllerAdapter. It is built lazily as a TPControllerGraph
 * from the first activity's intent and dropped by destroyInstance.
 */
package com.taobao.taopai.business.bizrouter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.taobao.taopai.business.bizrouter.grap.TPControllerGraph;

public class TPControllerInstance {

    private static ITPControllerAdapter adapter;

    public static void destroyInstance(){
        if(adapter != null){
            adapter.destroySelf();
            adapter = null;
        }
    }

    public static ITPControllerAdapter getAdapter(@NonNull Activity activity){
        if(adapter == null){
            synchronized (TPControllerInstance.class){
                adapter = new TPControllerGraph(activity);
                Intent intent = activity.getIntent();
                adapter.initParams(intent);
            }
        }
        // Runs on every call, so the adapter always holds the most recent calling activity.
        adapter.update(activity);
        return adapter;
    }

    /**
     * Reports true both when no adapter exists and when the existing adapter says it is destroyed.
     */
    public static boolean isDestroyed(){
        if(adapter != null && !adapter.isDestroyed()){
            return false;
        }
        return true;
    }


}
