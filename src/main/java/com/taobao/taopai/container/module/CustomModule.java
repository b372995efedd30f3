/*
 * Base class for a pluggable capture or editor module that pairs itself with one lazily created
 * CustomFragment and forwards draft restore and save, rollback, state updates, activity results,
 * commit and complete to it. The host supplies the session, params, recorder model and bundle
 * through chaining setters, and subclasses read them back through the getters. The fragment asks
 * the module for its enter and hide animations; by default there are none, so both durations come
 * out as zero. Image merging and output size do nothing unless a subclass overrides them.
 */
package com.taobao.taopai.container.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.taopai.business.image.edit.ImageMergeCallback;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.base.Size;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.media.task.SequenceBuilder;

public abstract class CustomModule implements IImageEditorModule, IMediaCaptureModule, IVideoEditorModule {

    /**
     * Created on the first getFragment call and kept for the module's lifetime, so every forwarded
     * call reaches the same fragment.
     */
    private CustomFragment fragment;
    private MediaEditorSession mEditorSession;
    private TaopaiParams mTaopaiParams;
    private RecorderModel recorderModel;
    private Bundle mBundle;

    public final CustomModule setBundle(Bundle bundle){
        this.mBundle = bundle;
        return this;
    }

    public final CustomModule setTaopaiParams(TaopaiParams taopaiParams) {
        this.mTaopaiParams = taopaiParams;
        return this;
    }

    public final CustomModule setRecorderModel(RecorderModel recorderModel) {
        this.recorderModel = recorderModel;
        return this;
    }

    /**
     * Each setter returns this so the host can chain the injections; the getters return null for
     * anything never set.
     */
    public final CustomModule setEditorSession(MediaEditorSession editorSession) {
        this.mEditorSession = editorSession;
        return this;
    }

    protected abstract CustomFragment createFragment();

    public TaopaiParams getTaopaiParams() {
        return mTaopaiParams;
    }

    public RecorderModel getRecorderModel() {
        return recorderModel;
    }

    public MediaEditorSession getEditorSession() {
        return mEditorSession;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Size getOutputSize(int width, int height) {
        return null;
    }

    @Override
    public void merge(int index, Context context, int width, int height, Object baseBitmap, ImageMergeCallback callback) {

    }

    /**
     * Creates the fragment once and binds this module back into it before returning. The binding
     * must happen here because the fragment's onCreateAnimation reads the module. Any forwarding
     * method below creates the fragment as a side effect, even before it is shown. If
     * createFragment returns null, the setModule call throws.
     */
    public final CustomFragment getFragment() {
        if (fragment == null) {
            fragment = createFragment();
            fragment.setModule(this);
        }
        return fragment;
    }

    @Override
    public Animation getEnterAnimation() {
        return null;
    }

    @Override
    public long getEnterDuration() {
        // The duration comes straight from the animation, so an enter animation of 300 ms yields
        // 300 and no animation yields 0.
        Animation anim = getEnterAnimation();
        return anim == null ? 0 : anim.getDuration();
    }

    @Override
    public Animation getHideAnimation() {
        return null;
    }

    @Override
    public long getHideDuration() {
        Animation anim = getHideAnimation();
        return anim == null ? 0 : anim.getDuration();
    }

    @Override
    public void restoreDraft(int subProject, Object projectObject) {
        getFragment().restoreDraft(subProject, projectObject);
    }

    @Override
    public void rollback() {
        getFragment().rollback();
    }

    @Override
    public void updateState(String state, Object data) {
        // Routed through the fragment's final stateUpdated, which then calls the overridable
        // onStateUpdated.
        getFragment().stateUpdated(state, data);
    }

    @Override
    public void saveDraft(DraftHelperV2 helper){
        getFragment().saveDraft(helper);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getFragment().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void commit() {
        getFragment().commit();
    }

    @Override
    public void complete(SequenceBuilder task) {
        getFragment().complete(task);
    }

    protected void onDestroy() {
    }

    /**
     * Package-private entry point that CustomModuleGroup.destroy calls; subclasses hook in through
     * onDestroy.
     */
    void destroy() {
        onDestroy();
    }
}
