/*
 * Wraps a single capture tool fragment for a module. getToolFragment builds the fragment on first
 * request through the createToolFragment hook and links it back to the module. onActivityResult
 * forwards results to the fragment. closeModule finishes the fragment, then asks the editor
 * session's plugin_module to close this module by name. destroy only drops the fragment reference
 * and then runs the onDestroy hook.
 */
package com.taobao.taopai.container.record.module;

import android.content.Intent;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.MediaEditorSession;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaCaptureModule extends IMediaCaptureModule {

    public final TaopaiParams taopaiParams;

    public MediaEditorSession editorSession;

    public RecorderModel recorderModel;

    private MediaCaptureToolFragment toolFragment;





    public MediaCaptureModule(String mModuleName, TaopaiParams taopaiParams, RecorderModel recorderModel, MediaEditorSession editorSession) {
        this.mModuleName = mModuleName;
        this.taopaiParams = taopaiParams;
        this.recorderModel = recorderModel;
        this.editorSession = editorSession;
    }

    protected void onDestroy() {
    }

    /**
     * Works even if no fragment was ever created. editorSession must be non-null for the plugin
     * request that follows.
     */
    public final void closeModule() {
        if (null != toolFragment) {
            toolFragment.finish();
            toolFragment = null;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("action", "closeCustomModule");
        params.put("module_name", mModuleName);

        this.editorSession.executePlugin("plugin_module", params);
    }

    public final MediaCaptureToolFragment getToolFragment() {
        // A null from createToolFragment is not cached, so the hook runs again on every call until
        // it returns a fragment.
        if (null == toolFragment) {
            toolFragment = createToolFragment();
            if (null != toolFragment) {
                toolFragment.setModule(this);
            }
        }
        return toolFragment;
    }

    protected MediaCaptureToolFragment createToolFragment() {
        return null;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach the fragment only after getToolFragment has created it and before
        // closeModule or destroy clears it.
        if (null != toolFragment) {
            toolFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void destroy() {
        // Unlike closeModule, this neither finishes nor removes the fragment and sends no plugin
        // request.
        toolFragment = null;
        this.onDestroy();
    }
}
