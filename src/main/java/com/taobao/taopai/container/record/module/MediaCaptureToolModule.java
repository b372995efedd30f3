/*
 * A capture module that owns up to two fragments, primary and secondary, each built lazily by its
 * own create hook and linked back to the module. complete, updateState and onActivityResult go to
 * whichever fragments exist, primary first. closeModule finishes both fragments before asking the
 * editor session's plugin_module to close the module by name. A Bundle set through setBundle
 * becomes each fragment's arguments every time that fragment's getter is called.
 */
package com.taobao.taopai.container.record.module;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.media.task.SequenceBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaCaptureToolModule extends IMediaCaptureModule {

    public static final String ACTION_SHOW_ENTRANCE = "action_show_entrance";

    public static final String ACTION_HIDE_ENTRANCE = "action_hide_entrance";

    public final TaopaiParams taopaiParams;

    public MediaEditorSession editorSession;

    /**
     * Passed as-is to setArguments. A later setBundle reaches a fragment only on its next getter
     * call.
     */
    public Bundle mBundle;

    private MediaCaptureToolFragment primaryFragment;

    private MediaCaptureToolFragment secondaryFragment;

    public MediaCaptureToolModule(String mModuleName, TaopaiParams taopaiParams, MediaEditorSession editorSession) {
        this.mModuleName = mModuleName;
        this.taopaiParams = taopaiParams;
        this.editorSession = editorSession;
    }

    protected void onDestroy() {
    }

    public final void closeModule() {
        // Both fragments are finished and cleared before the plugin request, so later fan-out
        // calls reach neither of them.
        if (null != primaryFragment) {
            primaryFragment.finish();
            primaryFragment = null;
        }

        if (null != secondaryFragment) {
            secondaryFragment.finish();
            secondaryFragment = null;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("action", "closeCustomModule");
        params.put("module_name", mModuleName);

        this.editorSession.executePlugin("plugin_module", params);
    }

    public final MediaCaptureToolFragment getPrimaryFragment() {
        // A null from createPrimaryFragment is not cached, so the hook is retried on each call.
        if (null == primaryFragment) {
            primaryFragment = createPrimaryFragment();
            if (null != primaryFragment) {
                primaryFragment.setModule(this);
            }
        }
        if (null != primaryFragment) {
            // Runs on every call, not only after creation, so the current mBundle replaces any
            // earlier arguments, including with null.
            primaryFragment.setArguments(mBundle);
        }
        return primaryFragment;
    }

    @Override
    public final void complete(SequenceBuilder sb) {
        if (primaryFragment != null) {
            primaryFragment.complete(sb);
        }
        if (secondaryFragment != null) {
            secondaryFragment.complete(sb);
        }
    }

    public final MediaCaptureToolFragment getSecondaryFragment() {
        // The same lazy rule as the primary fragment: a null from createSecondaryFragment is
        // retried on the next call.
        if (null == secondaryFragment) {
            secondaryFragment = createSecondaryFragment();
            if (null != secondaryFragment) {
                secondaryFragment.setModule(this);
            }
        }
        if (null != secondaryFragment) {
            secondaryFragment.setArguments(mBundle);
        }
        return secondaryFragment;
    }

    protected MediaCaptureToolFragment createPrimaryFragment() {
        return null;
    }

    protected MediaCaptureToolFragment createSecondaryFragment() {
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != primaryFragment) {
            primaryFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (null != secondaryFragment) {
            secondaryFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void destroy() {
        // Only the references are cleared. Unlike closeModule, the fragments are not finished and
        // no plugin request is sent.
        primaryFragment = null;
        secondaryFragment = null;
        onDestroy();
    }

    @Override
    public final void updateState(String key, Object data){
        if (primaryFragment != null) {
            primaryFragment.onStateUpdated(key, data);
        }
        if (secondaryFragment != null) {
            secondaryFragment.onStateUpdated(key, data);
        }
    }


    public void setBundle(Bundle bundle){
        this.mBundle = bundle;
    }

}
