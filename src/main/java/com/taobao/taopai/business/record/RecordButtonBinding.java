/*
 * Turns presses on the record button into RecordListener calls and mirrors the model's recording
 * state on the button views. A short press toggles recording on release. A press that is still
 * moving more than 100 ms after it began starts a long-press recording, which the release stops.
 * After disableClick, new presses pass through unhandled. The checked state of checkable button
 * and background views is refreshed on record start, when an animation ends and on refreshState.
 */
package com.taobao.taopai.business.record;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import com.taobao.taopai.business.R;

public class RecordButtonBinding implements Animator.AnimatorListener {
    public interface RecordListener {
        void toRecord(boolean longPress);
        void toStop();
    }

    private final Handler handler;
    private final View recordButton;
    private final View recordBackground;
    private RecorderModel model;

    /**
     * Set once a long press has asked to record, so later moves in the same press do not ask
     * again; cleared on release.
     */
    private boolean recordStarted = false;
    private boolean longPressing;
    private boolean clickEnabled = true;
    private RecordListener listener;

    public RecordButtonBinding(View root, RecorderModel model, RecordListener listener) {
        Context ctx = root.getContext();
        this.model = model;
        this.listener = listener;
        this.handler = new Handler();

        recordButton = root.findViewById(R.id.btn_record);
        recordBackground = root.findViewById(R.id.btn_record_bg);
        recordButton.setOnTouchListener(touchListener);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getActionMasked();
            // Without a listener every event is passed on unconsumed.
            if(null == listener) return false;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Refusing the down means this listener gets no later events of that press, so
                    // a disabled press neither starts nor stops recording.
                    if (!clickEnabled) return false;
                    break;

                case MotionEvent.ACTION_CANCEL:
                // A cancel is handled like a release, so a cancelled short press still toggles
                // recording.
                case MotionEvent.ACTION_UP:
                    // A long press only ever stops recording, while a short one toggles it from
                    // the model's current state.
                    if (longPressing) {
                        if (model.isRecording()){
                            listener.toStop();
                        }
                    } else {
                        if (!model.isRecording()) listener.toRecord(false);
                        else listener.toStop();
                    }
                    recordStarted = false;
                    longPressing = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A long press is only detected on move events, so a press held without any
                    // moves counts as a short press on release. For example, a move 150 ms after
                    // the down sets longPressing and calls toRecord(true).
                    if (event.getEventTime() - event.getDownTime() > 100) {
                        longPressing = true;
                    }
                    if (longPressing && !model.isRecording() && !recordStarted) {
                        listener.toRecord(true);
                        recordStarted = true;
                    }
                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Only views that implement Checkable are updated; others are left as they are.
     */
    private void refreshCheckedState() {
        final boolean recording = model.isRecording();
        if (recordButton instanceof Checkable) {
            ((Checkable) recordButton).setChecked(recording);
        }

        if (recordBackground instanceof Checkable) {
            ((Checkable) recordBackground).setChecked(recording);
        }
    }

    public void disableClick() {
        recordButton.setClickable(false);
        clickEnabled = false;
    }

    public void enableClick() {
        recordButton.setClickable(true);
        clickEnabled = true;
    }

    public void onRecordStart() {
        refreshCheckedState();
    }

    public void onRecordLimitReached() {
    }

    public void onClipListChanged() {

    }

    @Override // Animator.AnimatorListener
    public void onAnimationStart(Animator animation) {
    }

    @Override // Animator.AnimatorListener
    public void onAnimationEnd(Animator animation) {
        // Refreshes when an animation finishes, so the checked look matches the model at its end.
        refreshCheckedState();
    }

    @Override // Animator.AnimatorListener
    public void onAnimationCancel(Animator animation) {
    }

    @Override // Animator.AnimatorListener
    public void onAnimationRepeat(Animator animation) {
    }



    public void refreshState() {
        refreshCheckedState();

    }

    public void onDestroy()
    {
    }
}
