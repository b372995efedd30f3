/*
 * Snaps like LinearSnapHelper but reports the chosen view: each time a snap distance is computed
 * for a target view, the registered callback is given that view first, and the distance is
 * returned unchanged.
 */
package com.taobao.taopai.business.degrade.record;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomSnapHelper extends LinearSnapHelper {

    private CustomSnapHelper.SnapHelperCallback callback;
    public void setCallback(CustomSnapHelper.SnapHelperCallback callback){
        this.callback = callback;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // With no callback set, it behaves exactly like LinearSnapHelper.
        if(callback!=null){
            callback.onTargetViewFind(targetView);
        }
        return super.calculateDistanceToFinalSnap(layoutManager,targetView);
    }
    public interface SnapHelperCallback{
        void onTargetViewFind(View targetView);
    }
}
