/*
 * Pushes AudioMessageViewModel state into the views of the audio message layout and routes their
 * clicks back to the view model. Property change notifications set bits in one dirty mask and post
 * this object to the root view, so many notifications in a row cost a single pass. The run then
 * reads only the getters whose bits are dirty and updates only the matching views. setViewModel
 * attaches the change listener, installs click listeners and runs a full pass at once, and unbind
 * detaches them again.
 */
package com.taobao.taopai.lite.audio;

import android.databinding.Observable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.taopai.business.R;

public class FragmentAudioMessageBinding extends Observable.OnPropertyChangedCallback
    implements Runnable {

    // dirty bits, one per bindable property
    private static final int BIT_DURATION_MILLIS = 8192;

    /**
     * Each bit is a distinct power of two, so the masks below join several with OR; e.g. 0x201 is
     * BIT_NOT_UPLOADING (1) plus BIT_AUDIO_DATA_UPLOADING (512).
     */
    private static final int BIT_NOT_UPLOADING = 1;
    private static final int BIT_MAX_DURATION_MILLIS = 2;
    private static final int BIT_RECORD_ENABLED = 4;
    private static final int BIT_RECORDING = 8;
    private static final int BIT_NO_DATA_VISIBILITY = 16;
    private static final int BIT_PLAYING = 32;
    private static final int BIT_PLAYBACK_VISIBILITY = 64;
    private static final int BIT_UPLOAD_BUTTON_VISIBILITY = 128;
    private static final int BIT_UPLOAD_PROGRESS_VISIBILITY = 256;
    private static final int BIT_AUDIO_DATA_UPLOADING = 512;
    private static final int BIT_HAS_AUDIO_DATA = 1024;
    private static final int BIT_TITLE_RES = 2048;
    private static final int BIT_HINT_RES = 4096;
    private static final int BIT_UNREAD_PROPERTY = 16384;
    private static final int BIT_DURATION_TEXT = 32768;
    private static final int BIT_DURATION_VISIBILITY = 65536;
    private static final int BIT_RECORDING_TIME_VISIBILITY = 131072;
    private static final int BIT_RECORDER_GUIDE_TEXT = 262144;

    public final View playbackToggle;
    public final View recordToggle;
    public final View deleteButton;
    public final View uploadButton;
    public final TextView durationView;
    public final TextView pageTitleView;
    public final TextView hintView;
    public final TextView recordingTimeView;
    public final TextView recorderGuideView;
    public final TextView playbackTimeView;
    public final ProgressBar playbackProgress;
    public final ProgressBar uploadProgress;

    private final View root;
    /**
     * Starts with every bit set, so the first pass refreshes every view.
     */
    private int dirtyFlags = 0xffffffff;
    /**
     * True while a run is posted but not yet executed; it keeps at most one post pending.
     */
    private boolean bindingScheduled;
    private AudioMessageViewModel viewModel;

    public FragmentAudioMessageBinding(View root) {
        this.root = root;
        this.playbackProgress = root.findViewById(R.id.sb_playback_progress);
        this.uploadButton = root.findViewById(R.id.btn_upload);
        this.playbackToggle = root.findViewById(R.id.iv_toggle_playback);
        this.recordToggle = root.findViewById(R.id.iv_toggle_record);
        this.deleteButton = root.findViewById(R.id.btn_delete);
        this.uploadProgress = root.findViewById(R.id.pb_upload_progress);
        this.pageTitleView = root.findViewById(R.id.tv_page_title);
        this.durationView = root.findViewById(R.id.tv_duration);
        this.hintView = root.findViewById(R.id.tv_hint);
        this.playbackTimeView = root.findViewById(R.id.tv_playback_time);
        this.recordingTimeView = root.findViewById(R.id.tv_recording_time);
        this.recorderGuideView = root.findViewById(R.id.tv_recorder_guide);
    }

    private void scheduleExecuteBindings() {
        if (bindingScheduled) {
            return;
        }
        // The pass runs later through the root view's handler, so notifications sent before it
        // runs merge into one pass.
        root.post(this);
        bindingScheduled = true;
    }

    /**
     * Maps each numeric property id to one dirty bit and reports whether the id was known; an
     * unknown id leaves the mask unchanged.
     */
    private boolean applyDirtyFlag(int propertyId) {
        // Id 0 is the id BaseObservable.notifyChange reports for all properties, so it marks every
        // bit.
        if (propertyId == 0) {
            dirtyFlags = 0xffffffff;
            return true;
        }
        if (propertyId == 6) {
            dirtyFlags |= BIT_NOT_UPLOADING;
            return true;
        }
        if (propertyId == 5) {
            dirtyFlags |= BIT_AUDIO_DATA_UPLOADING;
            return true;
        }
        if (propertyId == 8) {
            dirtyFlags |= BIT_RECORD_ENABLED;
            return true;
        }
        if (propertyId == 3) {
            dirtyFlags |= BIT_RECORDING;
            return true;
        }
        if (propertyId == 9) {
            dirtyFlags |= BIT_NO_DATA_VISIBILITY;
            return true;
        }
        if (propertyId == 2) {
            dirtyFlags |= BIT_HAS_AUDIO_DATA;
            return true;
        }
        if (propertyId == 1) {
            dirtyFlags |= BIT_PLAYING;
            return true;
        }
        if (propertyId == 10) {
            dirtyFlags |= BIT_PLAYBACK_VISIBILITY;
            return true;
        }
        if (propertyId == 12) {
            dirtyFlags |= BIT_UPLOAD_BUTTON_VISIBILITY;
            return true;
        }
        if (propertyId == 13) {
            dirtyFlags |= BIT_UPLOAD_PROGRESS_VISIBILITY;
            return true;
        }
        if (propertyId == 14) {
            dirtyFlags |= BIT_DURATION_MILLIS;
            return true;
        }
        if (propertyId == 15) {
            dirtyFlags |= BIT_TITLE_RES;
            return true;
        }
        if (propertyId == 16) {
            dirtyFlags |= BIT_HINT_RES;
            return true;
        }
        if (propertyId == 17) {
            dirtyFlags |= BIT_MAX_DURATION_MILLIS;
            return true;
        }
        if (propertyId == 18) {
            dirtyFlags |= BIT_UNREAD_PROPERTY;
            return true;
        }
        if (propertyId == 19) {
            dirtyFlags |= BIT_DURATION_TEXT;
            return true;
        }
        if (propertyId == 20) {
            dirtyFlags |= BIT_DURATION_VISIBILITY;
            return true;
        }
        if (propertyId == 21) {
            dirtyFlags |= BIT_RECORDING_TIME_VISIBILITY;
            return true;
        }
        if (propertyId == 22) {
            dirtyFlags |= BIT_RECORDER_GUIDE_TEXT;
            return true;
        }
        return false;
    }

    private void executeBindings() {
        // The mask is copied and cleared before any getter runs, so a change reported during this
        // pass sets fresh bits for the next pass instead of being wiped.
        int dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;

        // These defaults remain when viewModel is null or when a property's bits are clean.
        boolean notUploading = false;
        boolean playing = false;
        boolean recordEnabled = false;
        int uploadButtonVisibility = 0;
        boolean recording = false;
        String durationText = null;
        int uploadProgressVisibility = 0;
        int maxDurationMillis = 0;
        int playbackVisibility = 0;
        int durationVisibility = 0;
        int noDataVisibility = 0;
        int hintRes = 0;
        int recordingTimeVisibility = 0;
        int titleRes = 0;
        String recorderGuideText = null;
        // The first phase reads values; each mask joins a property's own bit with the bits of the
        // properties it depends on.
        if ((dirtyFlags & 0x201) != 0x0) {
            if (viewModel != null) {
                notUploading = viewModel.isNotUploading();
            }
        }
        // 0x680 joins upload button visibility (128), uploading (512) and has audio data (1024),
        // matching the @Bindable list of getUploadButtonVisibility.
        if ((dirtyFlags & 0x680) != 0x0) {
            if (viewModel != null) {
                uploadButtonVisibility = viewModel.getUploadButtonVisibility();
            }
        }
        if ((dirtyFlags & 0x2) != 0x0) {
            if (viewModel != null) {
                maxDurationMillis = viewModel.getMaxDurationMillis();
            }
        }
        if ((dirtyFlags & 0x410) != 0x0) {
            if (viewModel != null) {
                noDataVisibility = viewModel.getNoDataVisibility();
            }
        }
        if ((dirtyFlags & 0x4) != 0x0) {
            if (viewModel != null) {
                recordEnabled = viewModel.isRecordEnabled();
            }
        }
        if ((dirtyFlags & 0x8) != 0x0) {
            if (viewModel != null) {
                recording = viewModel.isRecording();
            }
        }
        if ((dirtyFlags & 0x20) != 0x0) {
            if (viewModel != null) {
                playing = viewModel.isPlaying();
            }
        }
        if ((dirtyFlags & 0x440) != 0x0) {
            if (viewModel != null) {
                playbackVisibility = viewModel.getPlaybackVisibility();
            }
        }
        if ((dirtyFlags & 0x300) != 0x0) {
            if (viewModel != null) {
                uploadProgressVisibility = viewModel.getUploadProgressVisibility();
            }
        }
        // 0xa000 joins duration text (32768) with duration millis (8192), so a durationMillis
        // notification reformats the text.
        if ((dirtyFlags & 0xa000) != 0x0) {
            if (viewModel != null) {
                durationText = viewModel.getDurationText();
            }
        }
        // 0x1428 is hint (4096), has audio data (1024), playing (32) and recording (8), the inputs
        // getHintRes reads.
        if ((dirtyFlags & 0x1428) != 0x0) {
            if (viewModel != null) {
                hintRes = viewModel.getHintRes();
            }
        }
        // 0xc08 is title (2048), has audio data (1024) and recording (8).
        if ((dirtyFlags & 0xc08) != 0x0) {
            if (viewModel != null) {
                titleRes = viewModel.getTitleRes();
            }
        }
        if ((dirtyFlags & 0x10408) != 0x0) {
            if (viewModel != null) {
                durationVisibility = viewModel.getDurationVisibility();
            }
        }
        if ((dirtyFlags & 0x20008) != 0x0) {
            if (viewModel != null) {
                recordingTimeVisibility = viewModel.getRecordingTimeVisibility();
            }
        }
        if ((dirtyFlags & 0x40000) != 0x0) {
            if (viewModel != null) {
                recorderGuideText = viewModel.getRecorderGuideText();
            }
        }
        // The second phase writes the views with the same masks as the reads, so a view is touched
        // only when its value was read in this pass.
        if ((dirtyFlags & 0x4) != 0x0) {
            recordToggle.setEnabled(recordEnabled);
        }
        if ((dirtyFlags & 0x8) != 0x0) {
            // This activated state is what onRecordToggleClick reads to choose between stopping
            // and starting.
            recordToggle.setActivated(recording);
        }
        if ((dirtyFlags & 0x410) != 0x0) {
            recordToggle.setVisibility(noDataVisibility);
        }
        if ((dirtyFlags & 0x201) != 0x0) {
            // The root's enabled state follows isNotUploading.
            root.setEnabled(notUploading);
        }
        if ((dirtyFlags & 0x20) != 0x0) {
            playbackToggle.setActivated(playing);
        }
        if ((dirtyFlags & 0x440) != 0x0) {
            // All five playback views share the one visibility from getPlaybackVisibility.
            playbackToggle.setVisibility(playbackVisibility);
            deleteButton.setVisibility(playbackVisibility);
            playbackProgress.setVisibility(playbackVisibility);
            durationView.setVisibility(playbackVisibility);
            playbackTimeView.setVisibility(playbackVisibility);
        }
        if ((dirtyFlags & 0x680) != 0x0) {
            uploadButton.setVisibility(uploadButtonVisibility);
        }
        if ((dirtyFlags & 0x300) != 0x0) {
            uploadProgress.setVisibility(uploadProgressVisibility);
        }
        if ((dirtyFlags & 0x2) != 0x0) {
            // The progress bar's max is the maximum recording duration in milliseconds.
            playbackProgress.setMax(maxDurationMillis);
        }
        if ((dirtyFlags & 0xc08) != 0x0) {
            pageTitleView.setText(titleRes);
        }
        if ((dirtyFlags & 0x1428) != 0x0) {
            hintView.setText(hintRes);
        }
        if ((dirtyFlags & 0xa000) != 0x0) {
            durationView.setText(durationText);
        }
        if ((dirtyFlags & 0x10408) != 0x0) {
            recorderGuideView.setVisibility(durationVisibility);
        }
        if ((dirtyFlags & 0x20008) != 0x0) {
            recordingTimeView.setVisibility(recordingTimeVisibility);
        }
        if ((dirtyFlags & 0x40000) != 0x0) {
            recorderGuideView.setText(recorderGuideText);
        }
    }

    public View getRoot() {
        return root;
    }

    @Override
    public void onPropertyChanged(Observable target, int propertyId) {
        // Only notifications from the current view model set bits; any other source still
        // schedules a pass, which applies whatever bits are already set.
        if (target == viewModel) {
            applyDirtyFlag(propertyId);
        }
        scheduleExecuteBindings();
    }

    @Override
    public void run() {
        // Cleared before executing, so a notification raised during the pass can post another run.
        bindingScheduled = false;
        executeBindings();
    }

    public void setViewModel(@Nullable AudioMessageViewModel viewModel) {
        // The old view model's listener is removed first, so it can no longer mark bits or
        // schedule passes.
        if (this.viewModel != null) {
            this.viewModel.removeOnPropertyChangedCallback(this);
        }
        this.viewModel = viewModel;
        if (viewModel != null) {
            viewModel.addOnPropertyChangedCallback(this);
        }
        // Each click listener is a method reference on the new view model, or null to clear it.
        this.uploadButton.setOnClickListener(viewModel != null ? viewModel::onUploadClick : null);
        this.playbackToggle.setOnClickListener(viewModel != null ? viewModel::onPlaybackToggleClick : null);
        this.recordToggle.setOnClickListener(viewModel != null ? viewModel::onRecordToggleClick : null);
        this.deleteButton.setOnClickListener(viewModel != null ? viewModel::onDeleteClick : null);
        if (viewModel != null) {
            // A new view model gets a full synchronous pass, so the views are current before the
            // next frame instead of after a post.
            dirtyFlags = 0xffffffff;
            executeBindings();
        }
    }

    public void unbind() {
        // Detaches the listener and clears the click listeners; the views keep the last values
        // applied.
        setViewModel(null);
    }
}
