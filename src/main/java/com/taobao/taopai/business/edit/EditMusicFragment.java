/*
 * Drives the editor's music panel. It lets the user add, replace or delete a background track
 * through a separate music-picking page, trim where the track plays with a seek line, and set the
 * music level and the original-sound level with two seek bars. Arguments from newInstance supply
 * the parameters read in onCreate. onActivityCreated then fetches the shared EditorModel, seeds
 * the bars and calls onAudioTrackChanged, which lays out the seek line and time labels. Later
 * callbacks for the track, timeline, player state and time keep the seek line and labels in step
 * with playback.
 */
package com.taobao.taopai.business.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.music.TPMusicDialogFragment;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.json.TrackMetadata1;
import com.taobao.taopai.business.util.ConvertUtils;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.dom.v1.AudioTrack;

/**
 * Handles clicks on the add, change and delete buttons itself. The model comes from the base
 * class's getModel, and editor is the host activity.
 */
public class EditMusicFragment extends TPEditFeatureBaseFragment implements View.OnClickListener {

    private EditorHost editor;
    private EditorModel model;

    private SeekLineLayout mSeekLineLayout;

    private TaopaiParams mParams;

    private View viewNoMusicRoot;
    private TextView tvAddMusic;
    private TextView tvChangeMusic;
    private TextView tvDeleteMusic;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private View viewWithMusicRoot;

    private SeekBar soundSeekBar;
    private SeekBar originalSeekbar;
    private TextView originalTextView;
    private TextView soundTextView;

    /**
     * Stores the parameters under the key that onCreate reads back. The fragment must therefore be
     * built here rather than with its bare constructor, or getArguments returns null in onCreate.
     */
    public static EditMusicFragment newInstance(TaopaiParams taopaiParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("taopai_enter_param", taopaiParams);

        EditMusicFragment fragment = new EditMusicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParams = (TaopaiParams) getArguments().getSerializable("taopai_enter_param");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        View contentView = inflater.inflate(R.layout.tp_edit_music_fragment, container, false);

        viewNoMusicRoot = contentView.findViewById(R.id.rl_no_music);
        viewWithMusicRoot = contentView.findViewById(R.id.rl_with_music);
        tvAddMusic = contentView.findViewById(R.id.tv_add_music);
        tvStartTime = contentView.findViewById(R.id.tv_start_time);
        tvEndTime = contentView.findViewById(R.id.tv_end_time);

        tvDeleteMusic = contentView.findViewById(R.id.tv_music_delete);
        tvChangeMusic = contentView.findViewById(R.id.tv_music_change);
        soundSeekBar = contentView.findViewById(R.id.seek_music_sound);
        originalSeekbar = contentView.findViewById(R.id.seek_original_sound);
        soundTextView = contentView.findViewById(R.id.text_music_sound);
        originalTextView = contentView.findViewById(R.id.text_original_sound);

        tvAddMusic.setOnClickListener(this);
        tvDeleteMusic.setOnClickListener(this);
        tvChangeMusic.setOnClickListener(this);

        mSeekLineLayout = contentView.findViewById(R.id.edit_music_seeklinelayout);
        mSeekLineLayout.setAutoPlay(true);
        // While the user drags, the timeline is paused and the labels show the new left and right
        // bounds. When the drag ends, restart pushes the chosen start, end and scroll position
        // into the model and resumes playback.
        mSeekLineLayout.setSeekTimelineCallback(new SeekLineLayout.SeekTimelineCallback() {
            @Override
            public void seekTo(int progress) {
                model.getTimeline().pause();
                tvStartTime.setText(TPMusicDialogFragment.formatMiliLongToString(mSeekLineLayout.getLeftProgress()));
                tvEndTime.setText(TPMusicDialogFragment.formatMiliLongToString(mSeekLineLayout.getRightProgress()));

            }

            @Override
            public void reachMin(long s) {
            }

            @Override
            public void restart(int videoPos, boolean isPositive) {
                model.setAudioParams(videoPos, mSeekLineLayout.getRightProgress(isPositive), mSeekLineLayout.getScrollPos(isPositive));
                model.getTimeline().play();
                // The music bar is enabled only when initSeekLine found a nonzero track duration,
                // so this branch runs only while such a track is loaded.
                if(soundSeekBar.isEnabled()) {
                    model.getTimeline().setVolume(0f);
                }
                tvStartTime.setText(TPMusicDialogFragment.formatMiliLongToString(mSeekLineLayout.getLeftProgress(isPositive)));
                tvEndTime.setText(TPMusicDialogFragment.formatMiliLongToString(mSeekLineLayout.getRightProgress(isPositive)));
            }
        });

        return contentView;
    }

    @Override
    void utTabVisible() {
        TPUTUtil.trackWatchMusicClick();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.model = getModel();
        // The host activity must implement EditorHost, or this cast throws ClassCastException.
        this.editor = (EditorHost) getActivity();

        if(model != null && model.isReady()) {
            // The clips' volume maps to progress at 100 per 1.0, so a volume of 0.5 gives 50.
            originalSeekbar.setProgress((int) (model.getSpeed() * 100));
        } else {
            originalEnable(false);
            originalSeekbar.setProgress(0);
        }
        // The listeners are attached only after the original bar has been seeded, so that seeding
        // does not write back into the model. The music bar's progress, set afterwards in
        // initSeekLine, can pass through its listener and write the volume back to the model.
        initVolumeSeekBar();
        onAudioTrackChanged();
    }

    /**
     * Ignores cancelled picks and empty results. Otherwise the MusicInfo in the picker page's
     * "music_info" extra replaces the model's music.
     */
    private void onSelectMusicResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || null == data) {
            return;
        }
        MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
        model.setMusic(musicInfo);
        TPUTUtil.trackMusicSelected(musicInfo);
    }

    @Override
    public void onAudioTrackChanged() {
        // Shows either the empty state or the track controls, then rebuilds the seek line and the
        // time labels for the current track.
        boolean hasMusic = model.hasAudio();

        viewNoMusicRoot.setVisibility(hasMusic ? View.GONE : View.VISIBLE);
        viewWithMusicRoot.setVisibility(hasMusic ? View.VISIBLE : View.GONE);

        initSeekLine();
        doUpdateSelection();
    }

    /**
     * Metadata duration is in seconds and is scaled to milliseconds, so 12.5 becomes 12500; a
     * metadata value of 0 falls back to ProjectCompat.getDuration. A final duration of 0 disables
     * and zeroes the music bar and hides the end label. Otherwise the bar shows volume times 100,
     * so a volume of 0.8 gives 80.
     */
    private void initSeekLine() {
        AudioTrack audioTrack = model.getAudioTrack();
        TrackMetadata1 trackMetadata = ProjectCompat.getTrackMetadata(audioTrack);
        long duration;
        if (trackMetadata.duration == 0f) {
            duration = ProjectCompat.getDuration(audioTrack);
        } else {
            duration = (long) (trackMetadata.duration * 1000);
        }
        if (duration == 0) {
            musicEnable(false);
            soundSeekBar.setProgress(0);
            tvEndTime.setVisibility(View.GONE);
        } else {
            musicEnable(true);
            tvEndTime.setVisibility(View.VISIBLE);
            soundSeekBar.setProgress((int) (model.getVolume() * 100));
        }

        int startPos = ProjectCompat.getStartPos(audioTrack);
        int endPos = ProjectCompat.getEndPos(audioTrack);
        int scrollPos = ProjectCompat.getScrollPos(audioTrack);

        // The limit comes from the parameters in seconds, so a 15-second maximum is passed as
        // 15000. It is passed together with the track's stored start, end and scroll positions.
        mSeekLineLayout.initData(null, duration, mParams.getMaxDurationS() * 1000, startPos, endPos, scrollPos, false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.tv_add_music) {
            gotoSelectMusicActivity(false);
        } else if (viewId == R.id.tv_music_change) {
            gotoSelectMusicActivity(true);
        } else if (viewId == R.id.tv_music_delete) {
            deleteMusic();
        }
    }

    /**
     * The delete is tracked before the music is cleared, so the tracking call still sees the
     * track. commitProjectChange then commits the removal to the project.
     */
    private void deleteMusic() {
        TPUTUtil.trackMusicDelete(model.getAudioTrack());
        model.setMusic(null);
        model.commitProjectChange();
    }

    /**
     * Opens the music page under request code 5, which onActivityResult routes back to
     * onSelectMusicResult. It passes this fragment's own arguments, which carry the parameters,
     * and does nothing when the fragment is detached. Only the tracking event differs between
     * adding and replacing.
     */
    private void gotoSelectMusicActivity(boolean isChangeMusic) {
        FragmentActivity activity = getActivity();
        if (null == activity) {
            return;
        }
        Bundle bundle = getArguments();
        TPControllerInstance.getAdapter(activity).nextTo(this, PageUrlConstants.musicUrl, bundle, 5, "musicChoose");
        if (isChangeMusic) {
            TPUTUtil.trackReplaceMusicClick();
        } else {
            TPUTUtil.trackMusicAddClick();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 5, the music page, is handled here; any other code goes to the base class.
        switch (requestCode) {
            case 5:
                onSelectMusicResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onTimelineChanged() {
        // Rebuilds the seek line from the current audio track, but leaves the two panels'
        // visibility as they are.
        initSeekLine();
    }

    @Override
    public void onPlayerStateChange(MediaPlayer2 mp) {
        // Mirrors whether the player is playing into the seek line.
        if (mp.isPlaying()) {
            mSeekLineLayout.setTargetPlaying(true);
        } else {
            mSeekLineLayout.setTargetPlaying(false);
        }
    }

    /**
     * The last track position seen by onTimeChanged; it starts at 0.
     */
    int lastTimeMills;
    @Override
    public void onTimeChanged(MediaPlayer2 mp, long ms) {
        super.onTimeChanged(mp, ms);
        // The player must be a CompositingPlayer, or this cast throws. A drop such as 4800
        // followed by 200 restarts the seek line's position animation.
        int timelineCurrentPosition = ((CompositingPlayer) mp).getTrackPosition(1);
        // the position went backwards, so playback looped
        if (timelineCurrentPosition < lastTimeMills) {
            if (mSeekLineLayout != null) {
                mSeekLineLayout.positionAnim();
            }
        }
        lastTimeMills = timelineCurrentPosition;
    }

    @Override
    public void onPrimaryCompletion() {
        super.onPrimaryCompletion();
        if (mSeekLineLayout != null) {
            mSeekLineLayout.positionAnim();
        }
    }

    /**
     * The end label shows the left bound plus the timeline's current position. For example, a left
     * bound of 2000 ms and a position of 3000 ms show 2000 and 5000, formatted by ConvertUtils.
     */
    private void doUpdateSelection() {
        int relativeMilliseconds = model.getTimeline().getPositionMillis();
        int start = (int) mSeekLineLayout.getLeftProgress();
        tvStartTime.setText(ConvertUtils.formatTime(start));
        tvEndTime.setText(ConvertUtils.formatTime(start + relativeMilliseconds));
    }

    /**
     * Both bars divide their progress by 100 before writing it to the model, so 80 on the music
     * bar sets a volume of 0.8.
     */
    private void initVolumeSeekBar() {
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                model.setVolume(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        originalSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 sets the clips' own sound volume to 0.5.
                model.setSpeed(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Toggles a bar together with its label, so both look disabled when there is nothing to
     * adjust.
     */
    private void musicEnable(boolean enable) {
        soundSeekBar.setEnabled(enable);
        soundTextView.setEnabled(enable);
    }

    private void originalEnable(boolean enable) {
        originalSeekbar.setEnabled(enable);
        originalTextView.setEnabled(enable);
    }

}
