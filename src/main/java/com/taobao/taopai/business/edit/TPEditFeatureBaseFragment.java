/*
 * Base class for editor tab fragments. Once the activity exists, it gets the shared EditorModel
 * from the host through ObjectLocator, registers itself as a module and subscribes to model and
 * effect-track changes. onDestroy undoes all three. Property changes are routed to empty hooks
 * that subclasses override, and the EditorModule callbacks are also empty by default. initFeature
 * runs when the tab becomes visible. utTabVisible fires on each visibility except the first one
 * after setFirstInFlag(true).
 */
package com.taobao.taopai.business.edit;

import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.taobao.taopai.business.EditorComponent;
import com.taobao.taopai.business.TPEditVideoActivity;
import com.taobao.taopai.business.common.ObjectLocator;
import com.taobao.taopai.media.MediaPlayer2;

abstract public class TPEditFeatureBaseFragment extends Fragment implements EditorModule {

    private EditorModel model;
    /**
     * Set through the pager adapter for the initially shown tab, it suppresses a single
     * utTabVisible call.
     */
    private boolean firstInFlag = false;

    void utTabVisible(){}

    /**
     * Can run more than once, on every visible hint with an activity attached and possibly from
     * onViewCreated, so overrides must tolerate repeated calls.
     */
    void initFeature(){}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        int index = 0 ;
        // index becomes 1 only when the host's default tab description equals "filter", otherwise
        // it stays 0.
        if (((TPEditVideoActivity)activity).getDefaultTabDesc() != null) {
            if (activity instanceof TPEditVideoActivity && ((TPEditVideoActivity)activity).getDefaultTabDesc().equals("filter")) {
                index = 1;
            } else {
                index = 0;
            }
        }
        // setUserVisibleHint skips initFeature while no activity is attached, so this covers a
        // fragment that is already marked visible, but only when the default tab is "filter".
        if(getUserVisibleHint() && index != 0 ){
            initFeature();
        }
    }

    @Override
    public void onDestroy() {
        // model is null if onActivityCreated never ran, and then nothing was registered.
        if (model != null) {
            model.removeModule(this);
            model.removeOnPropertyChangedCallback(this.onModelPropertyChanged);
            model.getEffectTrackEditor().removeOnPropertyChangedCallback(this.onEffectTrackChanged);
        }
        super.onDestroy();
    }

    protected EditorModel getModel() {
        return this.model;
    }

    private final Observable.OnPropertyChangedCallback onEffectTrackChanged = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable observable, int propertyId) {
                    // The overlay hook always runs before the track hook.
                    onEffectTrackOverlayChanged();
                    onEffectTrackChanged();
                }
            };

    private Observable.OnPropertyChangedCallback onModelPropertyChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // property ids of the editor model: 1 = audio track, 3 = primary track mute
            switch (propertyId) {
                case BR.audioTrack:
                    onAudioTrackChanged();
                    break;
                case BR.primaryTrackMute:
                    onPrimaryTrackMuteChanged();
                    break;
                // All other model properties are ignored.
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement ObjectLocator and supply an EditorModel, or the cast
        // fails.
        model = (EditorModel) ((ObjectLocator) getActivity()).locate(null, EditorModel.class);
        // These three registrations are reversed in onDestroy.
        this.model.addModule(this);
        this.model.addOnPropertyChangedCallback(this.onModelPropertyChanged);
        this.model.getEffectTrackEditor().addOnPropertyChangedCallback(this.onEffectTrackChanged);
    }

    protected final EditorComponent getComponent() {
        // Looked up on every call, not cached.
        return ((ObjectLocator<Void>) getActivity()).locate(null, EditorComponent.class);
    }

    protected void onEffectTrackChanged() {
        // NOP
    }

    protected void onAudioTrackChanged() {
        // NOP
    }

    protected void onEffectTrackOverlayChanged() {
        // NOP
    }

    protected void onPrimaryTrackMuteChanged() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                initFeature();
            }
            // The first visibility after the flag is set only resets it, so later visibilities are
            // tracked.
            if (!firstInFlag){
                utTabVisible();
            }else{
                firstInFlag=false;
            }
        }
    }

    @Override
    public void onPlayerStateChange(MediaPlayer2 mediaPlayer2) {
    }

    @Override
    public void onPrimaryCompletion() {
    }

    @Override
    public void onTimeChanged(MediaPlayer2 mp, long positionMs){
    }

    @Override
    public void onTimelineChanged() {
    }

    @Override
    public void save() {
    }

    @Override
    public void videoCut() {

    }

    public void setFirstInFlag(boolean tag){
        firstInFlag = tag;
    }
}
