/*
 * Shows the cut panel: a SeekLineLayout timeline with thumbnails where the user picks a time
 * range. On view creation it takes the player controller and video editor from the module's editor
 * session. It registers an observer that mirrors player events onto the seek line, and wires seek
 * line callbacks back to the player and to cutting. The observer is removed in onDestroyView,
 * pairing with its registration in onViewCreated. A cut runs only when the selected range differs
 * from the last one applied.
 */
package com.taobao.taopai.container.edit.impl.modules.cut;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.module.seekLine.SeekLineLayout;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.ToastUtil;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.MediaEditorSession;
import com.taobao.taopai.container.edit.control.PlayerController;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.taopai.utils.TPAppMonitorUtil;
import com.taobao.tixel.api.android.TimelineThumbnailer;

public final class CutPanelFragment extends CustomFragment<CutPanelFragmentEditorModule> {

    private SeekLineLayout mSeekLineLayout;

    private PlayerController mPlayerController;

    private VideoEditor mVideoEditor;

    /**
     * Only player state events are handled. Each is ignored while the seek line is still null,
     * which is the case before onViewCreated has found it.
     */
    private final IObserver observer = new IObserver() {
        @Override
        public void onEditorDataChanged(String command) {

        }

        @Override
        public void onPlayStateChanged(String state, Object object) {
            switch (state) {
                case "state_player_play":
                    if (mSeekLineLayout != null) {
                        mSeekLineLayout.setTargetPlaying(true);
                    }
                    break;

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
                // The progress payload must be an Integer, as the cast requires.
                case "state_player_video_progress":
                    if (mSeekLineLayout != null) {
                        mSeekLineLayout.updateCurrentTimeMillis((Integer) object);
                    }
                    break;
            }
        }

        @Override
        public void onCommandResponse(String command, Object object) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout parameters are ignored.
        return inflater.inflate(R.layout.ly_cut_panel, null);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MediaEditorSession session = getModule().getEditorSession();
        mPlayerController = session.getPlayerController();
        mVideoEditor = session.getVideoEditor();

        session.addObserver(observer);

        mSeekLineLayout = view.findViewById(R.id.edit_cut_seeklinelayout);

        //自定义ui
        if (getArguments() != null) {
            String seekBarLeft = getArguments().getString("key_seekBarLeft");
            String seekBarRight = getArguments().getString("key_seekBarRight");
            String seekBarLRCenter = getArguments().getString("key_seekBarLRCenter");
            String colorShader = getArguments().getString("key_colorShader");
            int idLeft = CustomManager.getInstance().getResourceId(seekBarLeft);
            int idRight = CustomManager.getInstance().getResourceId(seekBarRight);
            int idLRCenter = CustomManager.getInstance().getResourceId(seekBarLRCenter);
            int idShader = CustomManager.getInstance().getResourceId(colorShader);
            mSeekLineLayout.setCustomSeekbarRes(idLeft, idRight, idLRCenter, idShader);

            String bgColorName = getArguments().getString("key_module_bgcolor");
            if (bgColorName != null && !"".equals(bgColorName)) {
                int bgColorId = CustomManager.getInstance().getResourceId(bgColorName);
                // The background changes only when the lookup does not return Integer.MIN_VALUE,
                // which this code treats as no match.
                if (bgColorId != Integer.MIN_VALUE)
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), bgColorId));
            }
        }

        mSeekLineLayout.setAutoPlay(true);
        TimelineThumbnailer thumbnailer = mVideoEditor.newTimelineThumbnailer();
        // The project duration is passed for both duration arguments of initData.
        mSeekLineLayout.initData(thumbnailer, mVideoEditor.getProjectDuration(), mVideoEditor.getProjectDuration());

        mSeekLineLayout.setSeekTimelineCallback(new SeekLineLayout.SeekTimelineCallback() {
            @Override
            public void seekTo(int progressMillis) {
                // The seek is followed by a pause, so playback stops at the chosen position.
                if (mPlayerController != null) {
                    mPlayerController.seekToTime(progressMillis);
                    mPlayerController.pause();
                }
            }

            @Override
            public void restart(int progressMillis, boolean fromUser) {
                if (mPlayerController != null) {
                    mPlayerController.seekToTime(progressMillis);
                }
                // A restart that the user did not trigger also applies the current range as a cut.
                if (!fromUser)
                    cutVideo();
            }

            @Override
            public void reachMin(long projectDuration) {
                ToastUtil.showToast(getContext(), "3秒以下视频不支持裁剪");
            }
        });
    }

    @Override
    public void onDestroyView() {
        getModule().getEditorSession().removeObserver(observer);
        super.onDestroyView();
    }

    /**
     * The last range handed to cutTimeRange, in the same scaled units, kept so that repeated cuts
     * of the same range can be skipped.
     */
    private long lastLeft, lastRight;

    private void cutVideo() {
        // Both bounds are scaled by 1000 before comparing. For example, left and right progress of
        // 2500 and 8000 compare as 2500000 and 8000000, and an equal pair returns before any
        // cutting or tracking.
        if (lastLeft == mSeekLineLayout.getLeftProgress() * 1000L && lastRight == mSeekLineLayout.getRightProgress() * 1000L)
            return;
        lastLeft = mSeekLineLayout.getLeftProgress() * 1000L;
        lastRight = mSeekLineLayout.getRightProgress() * 1000L;

        // The editor reports start and finish through the callback. The progress indicator is
        // shown on start and dismissed on finish, and a failed cut shows a toast and commits a
        // failure record.
        mVideoEditor.cutTimeRange(mSeekLineLayout.getLeftProgress() * 1000L, mSeekLineLayout.getRightProgress() * 1000L, new VideoEditor.ICutInterface() {
            @Override
            public void onStartCut() {
                showProgress();
            }

            @Override
            public void onFinishCut(boolean success) {
                dismissProgress();
                if (!success) {
                    ToastUtil.toastShow(getContext(),  "视频裁剪失败！");
                    TPAppMonitorUtil.commitFail("", "2", "fail to cut video");
                }
            }
        });

        // Tracking runs right after the cut is requested, not after it finishes.
        TPUTUtil.VideoEdit.trackCutSure();
    }
}
