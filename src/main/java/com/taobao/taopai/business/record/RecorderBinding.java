/*
 * Drives the visibility and labels of the recorder screen's controls from RecorderModel,
 * TPClipManager and TaopaiParams. The constructor finds the views, wires the aspect-ratio button
 * and the question-change button to onClick(), fills the mode scroller from a string-array
 * resource chosen by the params, and ends with update(). update() recomputes every control's state
 * from the model. It runs again when the clip list changes or when a mode is centered in the
 * scroller. setControlsHidden() is a narrower switch for the capture controls, and onClick()
 * forwards taps to the model or its callback.
 */
package com.taobao.taopai.business.record;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.view.RecordModeScrollView;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.clip.TPClipManager;

import javax.inject.Inject;

public class RecorderBinding implements View.OnClickListener {
    private final RecorderModel model;
    private final TPClipManager clipManager;
    private final TaopaiParams params;
    private final View previewView;
    private final View filterText;
    private final TextView scopeButton;
    private final View pasterButton;
    private final View musicButton;
    private final View landscapeTips;
    private final View viewImported;
    private final View bottomFunctions;
    private final View topFunctionLayout;
    private final View controllerView;
    private final View recordButtonLayout;
    private final View recordModeView;
    private RecordModeScrollView modeScrollView;
    private View viewQnaRoot;
    private TextView qnaText;
    private String title;
    private View viewQnaChange;

    @Inject
    public RecorderBinding(
            View rootView,
            TPClipManager clipManager,
            RecorderModel recorderModel,
            TaopaiParams taopaiParams
    ) {

        this.clipManager = clipManager;
        this.model = recorderModel;
        this.params = taopaiParams;

        // Used only to load the mode list strings below.
        Resources resources = rootView.getContext().getResources();

        landscapeTips = rootView.findViewById(R.id.ll_169_landscape_tips);
        bottomFunctions = rootView.findViewById(R.id.ll_bottom_function);
        topFunctionLayout = rootView.findViewById(R.id.taopai_recorder_video_topfunction_layout);
        controllerView = rootView.findViewById(R.id.taopai_recorder_video_recorder_controller);
        recordButtonLayout = rootView.findViewById(R.id.fl_record_btn);
        recordModeView = rootView.findViewById(R.id.ls_record_mode);

        // Looked up inside the top bar rather than the root, so the top bar layout must contain
        // img_scope.
        scopeButton = (TextView) topFunctionLayout.findViewById(R.id.img_scope);
        scopeButton.setOnClickListener(this);

        pasterButton = rootView.findViewById(R.id.img_add_paster);
        filterText = rootView.findViewById(R.id.taopai_recorder_filter_text);
        musicButton = rootView.findViewById(R.id.img_add_music);
        viewImported = rootView.findViewById(R.id.v_add_local_video);
        previewView = rootView.findViewById(R.id.taopai_recorder_preview);
        // Uses the same view id as recordModeView, so both fields refer to one view, typed here as
        // RecordModeScrollView.
        modeScrollView = rootView.findViewById(R.id.ls_record_mode);
        String[] recordModeListRes = resources.getStringArray(taopaiParams.getRecordModeListRes());
        modeScrollView.initView(recordModeListRes);
        modeScrollView.setRecordModeListener(new RecordModeScrollView.RecodeModeScrollListener() {
            @Override
            public void itemCentered(int position) {
                // Every position stores the workflow type and then triggers a full update().
                recorderModel.setWorkflowType(position);
                update();
            }
        });
        viewQnaRoot = rootView.findViewById(R.id.tp_record_qan_root);
        qnaText = (TextView) rootView.findViewById(R.id.tv_qna_text);
        viewQnaChange = rootView.findViewById(R.id.tv_qna_change);
        viewQnaChange.setOnClickListener(this);

        // hide() sets the preview to GONE, but update() right after sets it to VISIBLE or
        // INVISIBLE from the clip count, so GONE does not last past construction.
        hide();
        update();
    }

    /**
     * Maps the model's aspect-ratio codes to button text. A code outside the four cases leaves the
     * current label unchanged.
     */
    private void updateScopeLabel(int aspectRatio) {
        switch (aspectRatio) {
            case 8:
                scopeButton.setText("3:4");
                break;
            case 2:
                scopeButton.setText("1:1");
                break;
            case 4:
                scopeButton.setText("16:9");
                break;
            case 1:
                scopeButton.setText("9:16");
                break;
            default:
                break;
        }
    }

    public void setPreviewClickListener(View.OnClickListener listener) {
        if (previewView != null) {
            previewView.setOnClickListener(listener);
        }
    }

    /**
     * The question panel is shown only when the controls are shown and the model is on a question
     * topic or in the QA workflow. Hiding the controls always hides it as well.
     */
    public void setControlsHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        controllerView.setVisibility(visibility);
        recordButtonLayout.setVisibility(visibility);
        recordModeView.setVisibility(visibility);
        modeScrollView.setVisibility(visibility);
        if (visibility == View.VISIBLE && (model.isQnaTopic()
                || model.getWorkflowType() == RecorderModel.WORKFLOW_TYPE_QA)
                ) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }
        viewQnaRoot.setVisibility(visibility);
    }

    public void hide() {
        if (previewView != null) {
            previewView.setVisibility(View.GONE);
        }
    }

    public void setQnaText(String title) {
        qnaText.setText(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_scope) {
            // Asks the model for the ratio that follows the current one, shows its label, then
            // stores it in the model.
            int aspectRatio = model.getNextAspectRatio();
            updateScopeLabel(aspectRatio);
            model.setAspectRatio(aspectRatio);
        } else if (id == R.id.tv_qna_change) {
            // The change request goes through the model's callback only when one is set, but the
            // tracking event is sent either way.
            if (model.getCallback() != null) {
                model.getCallback().tochangeQna();
            }
            TPUTUtil.QNA.trackProblemChange();
        }
    }

    public void onClipListChanged() {
        update();
    }

    public void update() {
        if (previewView != null) {
            // With no clips the preview is INVISIBLE rather than GONE, so it keeps its layout
            // space.
            int visibility = !clipManager.isEmpty() ? View.VISIBLE : View.INVISIBLE;
            previewView.setVisibility(visibility);
        }

        if (landscapeTips != null) {
            // The landscape tip needs the square ratio while not auto-rotating, not recording and
            // not rotated. For example, square and rotated hides it.
            int tipsVisibility = !model.isAutoRotating() && !model.isRecording()
                    && model.isSquareRatio()
                    && !model.isRotated() ? View.VISIBLE : View.INVISIBLE;
            landscapeTips.setVisibility(tipsVisibility);
        }

        if (bottomFunctions != null) {
            // Bottom functions hide only when the square ratio and the rotation both hold.
            int bottomVisibility = model.isSquareRatio() && model.isRotated()
                    ? View.INVISIBLE : View.VISIBLE;
            bottomFunctions.setVisibility(bottomVisibility);
        }

        if (topFunctionLayout != null) {
            int topVisibility = model.isRecording()
                    || (model.isSquareRatio() && model.isRotated()) ? View.INVISIBLE : View.VISIBLE;
            topFunctionLayout.setVisibility(topVisibility);

            // Once any clip exists the ratio can no longer change: the button stops taking clicks
            // and loses its activated look. Both return when the clip list is empty again.
            if (!model.isClipEmpty()) {
                scopeButton.setClickable(false);
                scopeButton.setActivated(false);
            } else {
                scopeButton.setClickable(true);
                scopeButton.setActivated(true);
            }

            // 可选比例少于两个时隐藏比例控件
            int scopeVisibility = model.getCycleModes() != null
                    && model.getCycleModes().size() >= 2 ? View.VISIBLE : View.GONE;
            scopeButton.setVisibility(scopeVisibility);

            // Relabels from the model on every update, so the text matches the stored ratio.
            updateScopeLabel(model.getAspectRatio());
        }

        // Shared visibility for the paster, filter, music and import buttons: hidden while
        // recording, unless a param or a rule below forces INVISIBLE.
        int visibility = model.isRecording() ? View.INVISIBLE : View.VISIBLE;

        if (params.pasterEntryOff) {
            pasterButton.setVisibility(View.INVISIBLE);
        } else {
            pasterButton.setVisibility(visibility);
        }

        // The filter text is INVISIBLE when shouldShowRecordFilter() returns true. Otherwise it
        // follows the recording state.
        if (model.shouldShowRecordFilter()) {
            filterText.setVisibility(View.INVISIBLE);
        } else {
            filterText.setVisibility(visibility);
        }

        if (params.recordMusicOff) {
            musicButton.setVisibility(View.INVISIBLE);
        } else {
            musicButton.setVisibility(visibility);
        }

        // The import button needs the params to offer a video picker and no clip recorded yet.
        viewImported.setVisibility(
                params.hasRecordVideoPickerButton() && model.isClipEmpty() ? visibility :
                        View.INVISIBLE);

        // These two checks run after the settings above and override them. Any clip hides the
        // music button, and landscape swap hides the import button whatever was set before.
        if (!model.isClipEmpty()) {
            musicButton.setVisibility(View.INVISIBLE);
        }

        if (model.isLandscapeSwap()) {
            viewImported.setVisibility(View.INVISIBLE);
        }

        // The mode scroller can be used only before the first clip, outside a question topic and
        // when not recording. setMode keeps it on the model's current workflow.
        int modeVisibility = !model.isQnaTopic() && !model.isRecording() && model.isClipEmpty()
                ? View.VISIBLE : View.INVISIBLE;
        modeScrollView.setVisibility(modeVisibility);
        modeScrollView.setMode(model.getWorkflowType());
        // Reuses modeVisibility for the question panel, which depends only on the topic or the QA
        // workflow, not on recording or clips.
        modeVisibility = model.isQnaTopic()
                || model.getWorkflowType() == RecorderModel.WORKFLOW_TYPE_QA
                ? View.VISIBLE : View.INVISIBLE;
        viewQnaRoot.setVisibility(modeVisibility);
        // A question topic shows the topic title from the params. In the plain QA workflow the
        // text stays as last set through setQnaText().
        if (model.isQnaTopic()) {
            qnaText.setText(params.topicTitle);
        }
        // The change button needs the panel visible, no clips, no topic and not recording. For
        // example, QA workflow with an empty clip list while not recording gives VISIBLE, while
        // any topic hides it.
        modeVisibility = modeVisibility == View.VISIBLE && model.isClipEmpty()
                && !model.isQnaTopic() && !model.isRecording()
                ? View.VISIBLE : View.INVISIBLE;
        viewQnaChange.setVisibility(modeVisibility);
    }
}
