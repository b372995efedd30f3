/*
 * Keeps the recording timer, playback seek bar and snackbar in step with an AudioMessageViewModel.
 * Property changes set bits in changedBitSet and post this Runnable at most once to the view. When
 * it runs, it applies each pending bit in a fixed order, so a burst of changes leads to a single
 * UI pass. Seek bar touches are passed back to the view model.
 */
package com.taobao.taopai.lite.audio;

import android.databinding.Observable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.util.TypefaceSupport;

public class AudioMessageViewBinding extends Observable.OnPropertyChangedCallback implements SeekBar.OnSeekBarChangeListener, Runnable {
    /**
     * Each bit marks one group of view updates as pending; the bits are ORed together in
     * changedBitSet.
     */
    private final static int BIT_SNACKBAR_MESSAGE = 1;
    private final static int BIT_RECORDING_STATE = 2;
    private final static int BIT_PLAYBACK_STATE = 4;
    private final static int BIT_AUDIO_DATA = 8;
    private final static int BIT_DURATION_MILLIS = 16;
    /**
     * No property id sets this bit, so it only runs through the all-bits value -1.
     */
    private final static int BIT_MAX_DURATION_MILLIS_CHANGED = 32;

    private final View view;
    private final TimeTextProgressBinding playbackProgressBinding;
    private final TimeTextProgressBinding recordingProgressBinding;
    private AudioMessageViewModel viewModel;

    private boolean bindingUpdateScheduled = false;
    /**
     * -1 has every bit set, so the first pass refreshes everything; 0 means nothing is pending.
     */
    private int changedBitSet = -1;

    public AudioMessageViewBinding(View view) {
        this.view = view;
        TextView tvRecording = (TextView) view.findViewById(R.id.tv_recording_time);
        // The recording binding has no seek bar and only drives the text label.
        this.recordingProgressBinding = new TimeTextProgressBinding(null, tvRecording);
        this.recordingProgressBinding.setUseDateFormat(true);
        tvRecording.setTypeface(TypefaceSupport.getTypeface());

        SeekBar sbPlayback = (SeekBar) view.findViewById(R.id.sb_playback_progress);
        sbPlayback.setOnSeekBarChangeListener(this);
        this.playbackProgressBinding = new TimeTextProgressBinding(sbPlayback, (TextView) view.findViewById(R.id.tv_playback_time));
    }

    private void onAudioDataChanged() {
        // When the recorded data is gone, the recording timer goes back to zero.
        if (!viewModel.isHasAudioData()) {
            this.recordingProgressBinding.seekTo(0);
        }
    }

    private void onMaxDurationChanged() {
        int maxDurationMillis = this.viewModel.getMaxDurationMillis();
        this.recordingProgressBinding.setDuration(maxDurationMillis);
    }

    private void onPlaybackDurationChanged() {
        int duration = this.viewModel.getDurationMillis();
        this.playbackProgressBinding.setDuration(duration);
    }

    private void onPlaybackStart() {
        // The position is taken from the view model before the progress binding starts ticking,
        // and a running binding is left alone.
        if (this.playbackProgressBinding.isStarted()) return;
        this.playbackProgressBinding.seekTo(this.viewModel.getElapsedMillis());
        this.playbackProgressBinding.start();
    }

    private void onPlaybackStateChanged() {
        if (this.viewModel.isPlaying()) {
            onPlaybackStart();
        } else {
            onPlaybackStop();
        }
    }

    private void onPlaybackStop() {
        // Stopping before seeking leaves the label on the exact position where playback paused.
        this.playbackProgressBinding.stop();
        this.playbackProgressBinding.seekTo(this.viewModel.getElapsedMillis());
    }

    private void onRecordingChanged() {
        if (this.viewModel.isRecording()) {
            onRecordingStart();
        } else {
            onRecordingStop();
        }
    }

    private void onRecordingStart() {
        // Each new take starts the recording timer from zero.
        if (this.recordingProgressBinding.isStarted()) return;
        this.recordingProgressBinding.seekTo(0);
        this.recordingProgressBinding.start();
    }

    private void onRecordingStop() {
        this.recordingProgressBinding.stop();
    }

    private void onSnackbarMessageChanged() {
        String message = this.viewModel.getSnackMessage();
        if (message != null) {
            Snackbar.make(this.view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * SeekBar 的进度回调
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are sent on, so progress the binding sets itself does not cause a seek.
        if (fromUser) {
            this.viewModel.seek(progress);
        }
    }

    @Override
    public void onPropertyChanged(android.databinding.Observable observable, int propertyId) {
        // data-binding property ids of the view model
        if (0 == propertyId) {
            // Id 0, which setViewModel passes, marks everything as changed. Other ids add one bit
            // each; for example, id 3 followed by id 1 before a pass gives 2|4 = 6.
            this.changedBitSet = -1;
        } else if (4 == propertyId) {
            this.changedBitSet |= BIT_SNACKBAR_MESSAGE;
        } else if (3 == propertyId) {
            this.changedBitSet |= BIT_RECORDING_STATE;
        } else if (1 == propertyId) {
            this.changedBitSet |= BIT_PLAYBACK_STATE;
        } else if (2 == propertyId) {
            this.changedBitSet |= BIT_AUDIO_DATA;
        } else if (14 == propertyId) {
            this.changedBitSet |= BIT_DURATION_MILLIS;
        }

        // The flag ensures that several changes before the next frame post this Runnable only
        // once.
        if (0 != this.changedBitSet && !this.bindingUpdateScheduled) {
            this.view.post(this);
            this.bindingUpdateScheduled = true;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.viewModel.setRecordingPosition(seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.viewModel.setPlaybackPosition(seekBar.getProgress());
    }

    @Override
    public void run() {
        // The flag is cleared first so changes made during this pass schedule another one.
        this.bindingUpdateScheduled = false;
        // If the view model was unbound in the meantime, the pending bits are kept and nothing is
        // applied.
        if (null == this.viewModel) {
            return;
        }
        int changed = this.changedBitSet;
        this.changedBitSet = 0;
        // Durations are applied before playback state, so the seek bar has its new range before
        // the position is set.
        if (0 != (changed & BIT_DURATION_MILLIS)) {
            onPlaybackDurationChanged();
        }
        if (0 != (changed & BIT_MAX_DURATION_MILLIS_CHANGED)) {
            onMaxDurationChanged();
        }
        if (0 != (changed & BIT_SNACKBAR_MESSAGE)) {
            onSnackbarMessageChanged();
        }
        if (0 != (changed & BIT_PLAYBACK_STATE)) {
            onPlaybackStateChanged();
        }
        if (0 != (changed & BIT_RECORDING_STATE)) {
            onRecordingChanged();
        }
        if (0 != (changed & BIT_AUDIO_DATA)) {
            onAudioDataChanged();
        }
    }

    public void setViewModel(AudioMessageViewModel viewModel) {
        // Unbinding first detaches the previous model; passing null leaves the binding detached.
        this.unbind();
        this.viewModel = viewModel;
        if (null != this.viewModel) {
            this.viewModel.addOnPropertyChangedCallback(this);
            // Forces a full refresh for the new model on the next posted pass.
            this.onPropertyChanged(this.viewModel, 0);
        }
    }

    public void unbind() {
        if (null != this.viewModel) {
            this.viewModel.removeOnPropertyChangedCallback(this);
            this.viewModel = null;
        }
    }
}
