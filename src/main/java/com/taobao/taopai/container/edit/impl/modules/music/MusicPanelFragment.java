/*
 * Edits a video's background music: adding, replacing or deleting a track, trimming which part
 * plays on a seek line, and setting music and original-sound volumes. onViewCreated takes the
 * player, audio and video editors from the module's session and registers observer. The observer
 * drives the seek line from player events and rebuilds the panel when the session reports an
 * external source change. onActivityCreated, which runs after onViewCreated, sets up the volume
 * bars and the first panel state. Music is picked on a separate page opened with request code 5,
 * and the result is written into the AudioEditor.
 */
package com.taobao.taopai.container.edit.impl.modules.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.music.TPMusicDialogFragment;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.util.ConvertUtils;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.control.PlayerController;
import com.taobao.taopai.container.edit.mediaeditor.AudioEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;

@SuppressWarnings("WeakerAccess")
public final class MusicPanelFragment extends CustomFragment<MusicPanelFragmentModule> {

    /**
     * Exactly one of these two containers is visible, chosen in onAudioTrackChanged by whether the
     * audio editor has music.
     */
    private View viewNoMusicRoot, viewWithMusicRoot;

    private AudioEditor mAudioEditor;
    private VideoEditor mVideoEditor;
    private PlayerController mPlayerController;
    private TextView originalTextView;
    private TextView soundTextView;
    private TextView tvStartTime, tvEndTime;
    private TextView tvAddMusic, tvDeleteMusic, tvChangeMusic;
    private SeekLineLayout mSeekLineLayout;
    private SeekBar soundSeekBar, originalSeekbar;

    /**
     * Last audio progress the player reported, used to notice when playback jumps backward.
     */
    private int lastTimeMills;

    /**
     * Shared by the add, change and delete buttons. Add and change open the same music picker and
     * differ only in the events they track.
     */
    private OnClickListener mClickListener =
        new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_add_music) {
                    gotoSelectMusicActivity(false);
                    TPUTUtil.VideoPreview.trackPreviewMusicAddClick(
                            getModule().getTaopaiParams()
                    );
                } else if (id == R.id.tv_music_change) {
                    gotoSelectMusicActivity(true);
                    TPUTUtil.VideoPreview.trackPreviewReplaceMusicClick(
                            getModule().getTaopaiParams()
                    );
                } else if (id == R.id.tv_music_delete) {
                    deleteMusic();
                }
            }
        };

    /**
     * Added to the session in onViewCreated before mSeekLineLayout is looked up, so seek line
     * calls are null-checked. It is removed in onDestroyView.
     */
    @SuppressWarnings("unused")
    private IObserver observer = new IObserver() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onPlayStateChanged(String event, Object value) {
            switch (event) {
                case "state_player_pause":
                    if (mSeekLineLayout != null) {
                        mSeekLineLayout.setTargetPlaying(false);
                    }

                    break;
                case "state_player_prepare":
                    if (mSeekLineLayout != null) {
                        mSeekLineLayout.positionAnim();
                    }

                    break;
                case "state_player_play":
                    if (mSeekLineLayout != null) {
                        mSeekLineLayout.setTargetPlaying(true);
                    }

                    break;
                case "state_player_audio_progress":
                    // A value smaller than the last one means playback went back to an earlier
                    // point, so the seek line animation restarts; for example, 120 after 4800. The
                    // value must be an Integer, or the cast throws.
                    int progress = (int) value;
                    if (progress < lastTimeMills && mSeekLineLayout != null) {
                        mSeekLineLayout.positionAnim();
                    }

                    lastTimeMills = progress;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onEditorDataChanged(String event) {
            switch (event) {
                // A change of the session's external source refreshes both containers, the seek
                // line and the time labels.
                case "state_data_externalsource":
                    onAudioTrackChanged();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCommandResponse(String event, Object value) {

        }
    };

    /**
     * Both bars turn progress into a volume by dividing by 100, so with the default max of 100, a
     * progress of 60 gives 0.6. fromUser is ignored, so later programmatic setProgress calls, such
     * as those in initSeekLine, also write their value to the editor.
     */
    private void initVolumeSeekBar() {
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAudioEditor.setMusicVolume(progress / 100f);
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
                mAudioEditor.setPrimaryAudioVolume(progress / 100f);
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
     * Without music, or with a zero-length track, the music controls are disabled, the volume is
     * shown as 0, the end label is hidden and the seek line gets zero lengths. Otherwise the seek
     * line gets the track's duration and its stored in, out and scroll points. The maximum length
     * is getMaxDurationS times 1000, so 15 becomes 15000.
     */
    private void initSeekLine() {
        TaopaiParams params = getModule().getTaopaiParams();
        MusicInfo info = mAudioEditor.getMusicInfo();

        if (info == null || info.duration == 0L) {
            musicEnable(false);
            soundSeekBar.setProgress(0);
            tvEndTime.setVisibility(View.GONE);

            mSeekLineLayout.initData(
                    null,
                    0L,
                    params.getMaxDurationS() * 1000,
                    0L,
                    0L,
                    0L,
                    false
            );
        } else {
            musicEnable(true);
            tvEndTime.setVisibility(View.VISIBLE);
            soundSeekBar.setProgress((int) (mAudioEditor.getMusicVolume() * 100));

            mSeekLineLayout.initData(
                    null,
                    info.duration,
                    params.getMaxDurationS() * 1000,
                    info.musicAttr.in,
                    info.musicAttr.out,
                    info.musicAttr.scroll,
                    false
            );

        }
    }

    /**
     * Runs on first display and on every external source change. initSeekLine must run first,
     * because doUpdateSelection reads the left progress it has just set.
     */
    private void onAudioTrackChanged() {
        boolean noSound = mAudioEditor.isMusicEmpty();

        viewNoMusicRoot.setVisibility(noSound ? View.VISIBLE : View.GONE);
        viewWithMusicRoot.setVisibility(noSound ? View.GONE : View.VISIBLE);

        initSeekLine();
        doUpdateSelection();
    }

    /**
     * The end label is the start point plus the whole project duration. For example, a left
     * progress of 2000 with a duration of 10000 shows formatTime(12000).
     */
    private void doUpdateSelection() {
        long duration = mVideoEditor.getProjectDuration();
        long startTimeMills = mSeekLineLayout.getLeftProgress();
        tvStartTime.setText(ConvertUtils.formatTime(startTimeMills));
        tvEndTime.setText(ConvertUtils.formatTime(startTimeMills + duration));
    }

    /**
     * Ignores any result other than RESULT_OK. On success, the track from the "music_info" extra
     * replaces the editor's music and is tracked.
     */
    private void onSelectMusicResult(int code, Intent data) {
        if (code != Activity.RESULT_OK) {
            return;
        }

        MusicInfo musicInfo = (MusicInfo) data.getSerializableExtra("music_info");
        mAudioEditor.setMusicInfo(musicInfo);

        TPUTUtil.trackMusicSelected(musicInfo);
    }

    /**
     * The enabled state of the music bar also steers restart, which seeks the player to 0 only
     * while this bar is enabled.
     */
    private void musicEnable(boolean enabled) {
        soundSeekBar.setEnabled(enabled);
        soundTextView.setEnabled(enabled);
    }

    private void originalEnable(boolean enabled) {
        originalSeekbar.setEnabled(enabled);
        originalTextView.setEnabled(enabled);
    }

    /**
     * The music id is read and tracked before the info is set to null, since nothing is left to
     * read it from afterwards.
     */
    private void deleteMusic() {
        MusicInfo info = mAudioEditor.getMusicInfo();
        TPUTUtil.trackMusicDeleteById(info.musicId);

        TPUTUtil.VideoPreview.trackPreviewMusicDelete(
                getModule().getTaopaiParams(),
                info.musicId
        );

        mAudioEditor.setMusicInfo(null);
    }

    /**
     * Does nothing when the fragment has no activity. The picker receives the session's
     * TaopaiParams and request code 5, which onActivityResult routes back to onSelectMusicResult.
     * The update flag only selects the replace or add tracking event.
     */
    private void gotoSelectMusicActivity(boolean update) {
        FragmentActivity context = getActivity();

        if (context == null) {
            return;
        }

        TaopaiParams params = getModule().getTaopaiParams();

        Bundle bundle = new Bundle();
        bundle.putSerializable("taopai_enter_param", params);

        TPControllerInstance.getAdapter(context).nextTo(
                this,
                PageUrlConstants.musicUrl,
                bundle,
                5
        );

        if (update) {
            TPUTUtil.trackReplaceMusicClick();
        } else {
            TPUTUtil.trackMusicAddClick();
        }
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_music_panel, null);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MediaEditorSession editorSession = getModule().getEditorSession();

        mPlayerController = editorSession.getPlayerController();
        mAudioEditor = editorSession.getAudioEditor();
        mVideoEditor = editorSession.getVideoEditor();
        editorSession.addObserver(observer);

        // The background is set only when a non-empty color resource name resolves to something
        // other than Integer.MIN_VALUE.
        if (getArguments() != null) {
            String bgColor = getArguments().getString("key_module_bgcolor");
            if (bgColor != null && !"".equals(bgColor)) {
                int colorResId = CustomManager.getInstance().getResourceId(bgColor);
                if (colorResId != Integer.MIN_VALUE) {
                    int color = ContextCompat.getColor(getContext(), colorResId);
                    view.setBackgroundColor(color);
                }
            }
        }

        viewNoMusicRoot = view.findViewById(R.id.rl_no_music);
        viewWithMusicRoot = view.findViewById(R.id.rl_with_music);


        tvAddMusic = (TextView) view.findViewById(R.id.tv_add_music);
        tvStartTime = (TextView) view.findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) view.findViewById(R.id.tv_end_time);
        tvDeleteMusic = (TextView) view.findViewById(R.id.tv_music_delete);
        tvChangeMusic = (TextView) view.findViewById(R.id.tv_music_change);
        soundSeekBar = (SeekBar) view.findViewById(R.id.seek_music_sound);
        originalSeekbar = (SeekBar) view.findViewById(R.id.seek_original_sound);
        soundTextView = (TextView) view.findViewById(R.id.text_music_sound);
        originalTextView = (TextView) view.findViewById(R.id.text_original_sound);

        tvAddMusic.setOnClickListener(mClickListener);
        tvDeleteMusic.setOnClickListener(mClickListener);
        tvChangeMusic.setOnClickListener(mClickListener);

        mSeekLineLayout = (SeekLineLayout) view.findViewById(R.id.edit_music_seeklinelayout);
        mSeekLineLayout.setAutoPlay(true);

        mSeekLineLayout.setSeekTimelineCallback(
            new SeekLineLayout.SeekTimelineCallback() {
                // While the user drags, playback pauses and the labels follow the seek line's left
                // and right points.
                @Override
                public void seekTo(int progress) {
                    mPlayerController.pause();

                    // live update text
                    tvStartTime.setText(
                        TPMusicDialogFragment.formatMiliLongToString(mSeekLineLayout.getLeftProgress())
                    );

                    tvEndTime.setText(
                        TPMusicDialogFragment.formatMiliLongToString(mSeekLineLayout.getRightProgress())
                    );
                }

                @Override
                public void reachMin(long l) {

                }

                // When a drag ends, the audio track gets the new start, end and scroll values and
                // playback starts. The player seeks to 0 only if music is loaded, which the
                // enabled music bar stands for. The touchEvent forms of the getters feed both the
                // track and the labels.
                @Override
                public void restart(int position, boolean touchEvent) {
                    mAudioEditor.updateAudioTrack(
                            position,
                            mSeekLineLayout.getRightProgress(touchEvent),
                            mSeekLineLayout.getScrollPos(touchEvent)
                    );

                    mPlayerController.start();

                    if (soundSeekBar.isEnabled()) {
                        mPlayerController.seekToTime(0);
                    }

                    tvStartTime.setText(
                            TPMusicDialogFragment.formatMiliLongToString(
                                    mSeekLineLayout.getLeftProgress(touchEvent)
                            )
                    );

                    tvEndTime.setText(
                            TPMusicDialogFragment.formatMiliLongToString(
                                    mSeekLineLayout.getRightProgress(touchEvent)
                            )
                    );
                }
            }
        );
    }

    /**
     * Runs after onViewCreated, so the editors are already set. With music present, the
     * original-sound bar is disabled and shown at 0; otherwise it shows the primary volume times
     * 100, so 0.6 becomes 60. These setProgress calls come before initVolumeSeekBar adds its
     * listeners, so they leave the editor's volumes unchanged.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mAudioEditor.isMusicEmpty()) {
            originalEnable(false);
            originalSeekbar.setProgress(0);
        } else {
            originalSeekbar.setProgress((int) (mAudioEditor.getPrimaryAudioVolume() * 100));
        }

        initVolumeSeekBar();
        onAudioTrackChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 5 is the one gotoSelectMusicActivity passes; every other code goes to the base
        // class.
        switch (requestCode) {
            case 5:
                onSelectMusicResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Whether the panel is committed or rolled back, the seek line is destroyed after the base
     * class has run.
     */
    @Override
    public void commit() {
        super.commit();
        mSeekLineLayout.destroy();
    }

    @Override
    public void rollback() {
        super.rollback();
        mSeekLineLayout.destroy();
    }

    /**
     * The observer is removed before the base teardown, so session events no longer reach this
     * fragment's views.
     */
    @Override
    public void onDestroyView() {
        getModule().getEditorSession().removeObserver(observer);
        super.onDestroyView();
    }
}
