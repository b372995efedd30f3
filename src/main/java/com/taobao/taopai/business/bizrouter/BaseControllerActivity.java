/*
 * Base activity that forwards activity results and new intents to the shared controller adapter's
 * callback. When the entrance activity finishes, it tears the adapter down. A killByMemory flag,
 * set in onSaveInstanceState and cleared in onStart, stops a destruction that follows state saving
 * from destroying the controller.
 */
package com.taobao.taopai.business.bizrouter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.taobao.taopai.logging.Log;

public class BaseControllerActivity extends AppCompatActivity {

    private IControllerCallback ctrlCallback;

    private boolean killByMemory;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getAdapter creates the shared adapter on first use and rebinds it to this activity on
        // every call.
        ITPControllerAdapter tpControllerAdapter = TPControllerInstance.getAdapter(this);
        if(tpControllerAdapter != null){
            IControllerCallback controllerCallback = tpControllerAdapter.getControllerCallback();
            if(controllerCallback != null){
                controllerCallback.onOnActivityResult(requestCode, resultCode, data, this);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Skips teardown when the controller is already destroyed. Otherwise only the entrance
        // activity ends the flow, and only when it was not destroyed after saving state.
        if(!TPControllerInstance.isDestroyed()){
            ITPControllerAdapter tpControllerAdapter = TPControllerInstance.getAdapter(this);
            if(tpControllerAdapter.isEntranceActivity(this) && !killByMemory){
                Log.e("Taopai", "is entrance activity, destroy: "+this.getClass().getName());
                tpControllerAdapter.destroySelf();
                TPControllerInstance.destroyInstance();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ITPControllerAdapter tpControllerAdapter = TPControllerInstance.getAdapter(this);
        if(tpControllerAdapter != null){
            IControllerCallback controllerCallback = tpControllerAdapter.getControllerCallback();
            if(controllerCallback != null){
                controllerCallback.onOnNewIntent(intent, this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that the system may be reclaiming this activity, so onDestroy keeps the controller
        // alive.
        killByMemory = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once the activity is back in the foreground, a later destroy counts as a real finish.
        killByMemory = false;
    }
}
