/*
 * Bottom panel for text labels, made of a thumbnail timeline seek bar and an add-text button. The
 * button opens a text input dialog. Its result fills a TextTrack from the decoration editor,
 * becomes the group's selectedFont, and the overlay is asked through the group to create its view.
 * Dragging the timeline range edits the selected label's start or end, scrolling seeks the player,
 * and player progress moves the bar and hides the range. A registered callback lets overlay
 * selection and deletion show or hide that range.
 */
package com.taobao.taopai.container.edit.impl.modules.textlabel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.edit.font.TextInputDialogFragment;
import com.taobao.taopai.business.edit.font.model.FontViewModel;
import com.taobao.taopai.business.edit.view.TPVideoClipAreaView;
import com.taobao.taopai.business.edit.view.TPVideoHorizonScrollView;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.container.edit.IObserver;
import com.taobao.taopai.container.edit.control.PlayerController;
import com.taobao.taopai.container.edit.mediaeditor.DecorationEditor;
import com.taobao.taopai.container.edit.mediaeditor.VideoEditor;
import com.taobao.taopai.container.module.fragment.CustomFragment;
import com.taobao.taopai.custom.CustomManager;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.Track;

import java.util.ArrayList;

public final class TextLabelPanelFragment extends CustomFragment<TextLabelPanelFragmentModule> implements IObserver {

    /**
     * Initial label length in ms, and also the minimum remaining playback time needed to add a
     * label.
     */
    public static final int K_INIT_OVERLAY_DURATION = 3000;
    /**
     * Milliseconds of video per thumbnail on the seek bar.
     */
    public static final int DURATION_PER_IMG = 1000;
    /**
     * Links the dialog's result back to onActivityResult.
     */
    private static final int REQUEST_CODE_TEXT_INPUT = 256;
    /**
     * Adding is refused once the shared list holds exactly this many labels.
     */
    public static final int K_MAX_LIMIT = 4;

    private TPVideoHorizonScrollView fontSeekBar;
    private TextView tvEditFont;

    private VideoEditor mVideoEditor;
    private DecorationEditor mDecorationEditor;
    private PlayerController mPlayerController;
    private TextInputDialogFragment textInputDialogFragment;

    private ArrayList<FontViewModel> fontViewModels;


    /**
     * Takes every label out of edit mode and hides the timeline range before a new label is
     * entered.
     */
    private void hideCurrentFontStyle() {
        for (FontViewModel fontViewModel : fontViewModels) {
            fontViewModel.touchView.setEditable(false);
        }
        fontSeekBar.hideDragOverlay();

    }

    /**
     * A cancelled dialog is ignored. Otherwise the text, size, colour and typeface are read from
     * the result Intent and passed to the public overload.
     */
    private void onTextInputResult(int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        final String text = TextInputDialogFragment.getText(data);
        int typeface = TextInputDialogFragment.getTypeface(data);
        int textColor = TextInputDialogFragment.getTextColor(data);
        onTextInputResult(text, TextInputDialogFragment.getTextSize(data), textColor, typeface);
    }

    /**
     * The remaining-time check runs first, then the count check, and playback is paused only when
     * time suffices. For example, duration 10000 and current 8000 leave 2000 < 3000, so only a
     * toast is shown.
     */
    private void showInputPanel(int typeface) {
        int currentMs = mPlayerController.getCurrentMs();
        // 剩余时间少于3s，闪现 edit_font_not_enough_time_left
        if (mPlayerController.getDurationMs() - currentMs < K_INIT_OVERLAY_DURATION) {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.tp_edit_font_not_enough_time_left),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        mPlayerController.pause();
        //已达四条字幕上限，提示
        if (fontViewModels.size() == K_MAX_LIMIT) {
            Toast.makeText(getContext(),
                    getContext().getResources().getString(R.string.tp_edit_font_max_tips),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        hideCurrentFontStyle();

        if (null != textInputDialogFragment) {
            // detach the old dialog from this fragment
            textInputDialogFragment.setTargetFragment(null, 0);
        }
        textInputDialogFragment = new TextInputDialogFragment.Builder()
                .setTypeface(typeface)
                .createFragment(null, -1);
        // The target fragment lets the dialog deliver its result through onActivityResult with
        // REQUEST_CODE_TEXT_INPUT.
        textInputDialogFragment.setTargetFragment(this, REQUEST_CODE_TEXT_INPUT);
        textInputDialogFragment.show(getActivity().getSupportFragmentManager(), "text-input");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_TEXT_INPUT:
                onTextInputResult(resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ly_textlabel_panel, null);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //恢复默认
        getModule().getModuleGroup().getFontViewModels().clear();
        // With the clear above, each new panel view starts with an empty shared list and no
        // selection.
        getModule().getModuleGroup().selectedFont = null;

        mVideoEditor = getModule().getEditorSession().getVideoEditor();
        mDecorationEditor = getModule().getEditorSession().getDecorationEditor();
        mPlayerController = getModule().getEditorSession().getPlayerController();
        fontViewModels = getModule().getModuleGroup().getFontViewModels();
        getModule().getEditorSession().addObserver(this);
        // Callbacks the overlay reaches through the group: a delete hides the range, and a
        // selection shows that label's start-to-end range on the timeline.
        getModule().getModuleGroup().setPanelInterface(
                new TextLabelModuleGroup.IPanelInterface() {
                    @Override
                    public void removeFont() {
                        fontSeekBar.hideDragOverlay();
                    }

                    @Override
                    public void fontEditable(FontViewModel fontViewModel, boolean editable) {
                        if (editable) {
                            fontSeekBar.showDragOverlayRange(ProjectCompat.getStartTime(fontViewModel.textTrack), ProjectCompat.getEndTime(fontViewModel.textTrack));
                        } else {
                            fontSeekBar.hideDragOverlay();
                        }
                    }
                }
        );

        // Optional background. key_module_bgcolor names a resource looked up through
        // CustomManager, and Integer.MIN_VALUE means not found, so the default background stays.
        if (null != getArguments()) {
            String bgColorKey = getArguments().getString("key_module_bgcolor");
            if (null != bgColorKey && !"".equals(bgColorKey)) {
                int resColorId = CustomManager.getInstance().getResourceId(bgColorKey);
                if (Integer.MIN_VALUE != resColorId) {
                    view.setBackgroundColor(ContextCompat.getColor(getContext(), resColorId));
                }
            }
        }

        //底部拖动seekBar
        fontSeekBar = view.findViewById(R.id.tp_edit_font_seekbar);
        TimelineThumbnailer thumbnailer = mVideoEditor.newTimelineThumbnailer();
        int videoDuration = (int) mVideoEditor.getProjectDuration();
        // While a range edge is dragged, the bar stops intercepting touches. Edge changes write
        // the new ms to the selected track and refresh its timing in the track group, and do
        // nothing when no label is selected.
        fontSeekBar.init(thumbnailer, videoDuration, DURATION_PER_IMG, new TPVideoClipAreaView.VideoClipAreaChangedListener() {
            @Override
            public void onDragStart() {
                fontSeekBar.disableInterceptTouchEvent();
            }

            @Override
            public void onDragEnd() {
                fontSeekBar.enableInterceptTouchEvent();
            }

            @Override
            public void onClipStartChanged(long selectTimeStamp) {
                FontViewModel selectedFont = getModule().getModuleGroup().selectedFont;
                if (null != selectedFont) {
                    TextTrack textTrack = selectedFont.textTrack;
                    //1. update "timeline" : start
                    ProjectCompat.setStartTime((Track) textTrack, (int) selectTimeStamp);
                    //2. update track's fragmentposition
                    ProjectCompat.updateTrackTiming(textTrack, mVideoEditor.getTrackGroup());
                }
            }

            @Override
            public void onClipEndChanged(long selectTimeStamp) {
                FontViewModel selectedFont = getModule().getModuleGroup().selectedFont;
                if (null != selectedFont) {
                    TextTrack textTrack = selectedFont.textTrack;
                    //1. update "timeline" : end
                    ProjectCompat.setEndTime((Track) textTrack, (int) selectTimeStamp);
                    //2. update track's fragmentposition
                    ProjectCompat.updateTrackTiming(textTrack, mVideoEditor.getTrackGroup());
                }
            }
        });
        // The range stays hidden until a label is added or selected.
        fontSeekBar.hideDragOverlay();

        fontSeekBar.setScrollListener(new TPVideoHorizonScrollView.IHorizonScrollListener() {
            @Override
            public void onScrollChanged(float progress) {//progress到达位置跟进度条走
                // Progress is a 0..1 fraction of the duration. For example, 0.25 of 8000 ms seeks
                // to 2000.
                int position = (int) (mPlayerController.getDurationMs() * progress);
                mPlayerController.seekToTime(position);
            }

            @Override
            public void onVideoClipTouched() {
                mPlayerController.pause();
            }
        });
        //添加字幕按钮
        tvEditFont = view.findViewById(R.id.tev_edit_font);
        // The add-text button opens the input dialog.
        tvEditFont.setOnClickListener(v -> this.showInputPanel(-1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the observer and callback stops the session and group from reaching this
        // fragment after it is destroyed.
        getModule().getEditorSession().removeObserver(this);
        getModule().getModuleGroup().clearPanelInterface();
    }

    @Override
    public void onEditorDataChanged(String key) {

    }

    @Override
    public void onPlayStateChanged(String type, Object value) {
        switch (type) {
            case "state_player_video_progress":
                // Converts ms to a fraction, so 2000 of 8000 gives 0.25, and 1.0F forces float
                // division. The range is hidden whenever playback moves.
                fontSeekBar.slideViewTo(1.0F * (int) value / mPlayerController.getDurationMs());
                fontSeekBar.hideDragOverlay();
                break;
            default:
                break;
        }

    }

    @Override
    public void onCommandResponse(String taskID, Object result) {

    }

    /**
     * Fills the TextTrack from the decoration editor, wraps it in a new model and sets that model
     * as selectedFont. addFont is called only after this, because the overlay callback reads
     * selectedFont. The timeline then shows an initial range of K_INIT_OVERLAY_DURATION.
     */
    public void onTextInputResult(final String text, float textSize, int textColor, int typeface) {
        //将结果填入TextTrack并设置到decoration上
        TextTrack textTrack = mDecorationEditor.getTextTrack();
        textTrack.setFontSize(textSize);
        textTrack.setTextColor(textColor);
        textTrack.setText(text);
        textTrack.setTypeface(typeface);

        getModule().getModuleGroup().selectedFont = new FontViewModel();
        getModule().getModuleGroup().selectedFont.textTrack = textTrack;

        getModule().getModuleGroup().addFont();

        fontSeekBar.showInitDragOverlay(K_INIT_OVERLAY_DURATION);
    }

}
