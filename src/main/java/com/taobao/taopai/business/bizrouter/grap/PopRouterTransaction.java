/*
 * Finishes one activity per returned result and passes that result's data upward until its pop
 * count runs out; the controller keeps it queued until isFinished is set.
 */
package com.taobao.taopai.business.bizrouter.grap;

import android.app.Activity;
import android.content.Intent;

import com.taobao.taopai.business.bizrouter.transaction.RouterTransaction;

public class PopRouterTransaction  extends RouterTransaction{

    private int remainingPops;

    public PopRouterTransaction(int remainingPops){
        this.remainingPops=remainingPops;
    }

    @Override
    public void handleResult(int requestCode, int resultCode, Intent data, Activity activity) {

        if(remainingPops>0){
            remainingPops -- ;
            if(activity!=null){
                // Only an OK result for request code 2001 with data finishes the activity, but any
                // result while pops remain uses up one. Example: built with 2, two OK results
                // finish two activities and set isFinished.
                if (resultCode == android.app.Activity.RESULT_OK
                        && requestCode == 2001 && data!=null) {
                    activity.setResult(Activity.RESULT_OK,data);
                    activity.finish();
                    if(remainingPops<=0){
                        isFinished=true;
                    }
                    return;
                }
            }
        }
        if (remainingPops<=0){
            isFinished=true;
        }


    }
}
