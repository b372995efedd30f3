/*
 * Connects the self-timer toggle and the countdown overlay to RecorderModel. The main constructor
 * registers this binding with the model, hooks the toggle's clicks, and loads a countdown animator
 * that targets the countdown text. startRecording() asks the model to start the timer.
 * showCountdown() and the posted tick restart the animator with a count, and every animation end
 * calls tickSelfTimer(), so the animator's length paces the countdown. onSelfTimerReady() passes
 * the ready state on to the optional callback.
 */
package com.taobao.taopai.business.record;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.social.SocialRecordTracker;

public class SelfTimerBinding implements Animator.AnimatorListener, View.OnClickListener {

    final Animator countdownAnimator;
    protected final RecorderModel modelRecorder;
    private TextView countdownText;
    private final ImageView toggleView;
    private final View recordButton;
    private final View hudView;
    private SelfTimerBindingCallback callback;
    private boolean fromTimerDialog = false;
    /**
     * Posted to the countdown text, so it runs on the view's thread. It reads the count from the
     * model when it runs rather than taking a passed value.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            int count = modelRecorder.getSelfTimerCountdown();
            countdownText.setText(Integer.toString(count));
            countdownAnimator.start();
        }
    };

    public SelfTimerBinding(RecorderModel modelRecorder, View rootView) {
        this.modelRecorder = modelRecorder;

        // Gives the model a reference back to this binding; the timer-dialog constructor below
        // does not make this call.
        this.modelRecorder.setSelfTimerBinding(this);

        toggleView = rootView.findViewById(R.id.taopai_recorder_self_timer_text);
        toggleView.setOnClickListener(this);

        recordButton = rootView.findViewById(R.id.btn_record);

        hudView = rootView.findViewById(R.id.hud);

        countdownText = rootView.findViewById(R.id.taopai_record_self_timer_countdown_text);
        countdownText.setVisibility(View.GONE);

        // The listener added below makes onAnimationEnd advance the timer, so without it the
        // countdown would stop after the first number.
        countdownAnimator =
                AnimatorInflater.loadAnimator(rootView.getContext(), R.animator.taopai_recorder_self_timer_countdown);
        countdownAnimator.setTarget(countdownText);
        countdownAnimator.addListener(this);
    }

    public SelfTimerBinding(RecorderModel modelRecorder, View rootView, boolean fromTimerDialog) {
        this.modelRecorder = modelRecorder;
        // Sets fromTimerDialog, which makes startRecording() skip the click tracking. The toggle,
        // record button and HUD are new views outside the layout, so show(), hide() and the toggle
        // methods change nothing on screen.
        this.fromTimerDialog = true;

        countdownText = rootView.findViewById(R.id.taopai_record_self_timer_countdown_text);
        countdownText.setVisibility(View.GONE);
        Context context = rootView.getContext();
        countdownAnimator =
                AnimatorInflater.loadAnimator(context, R.animator.taopai_recorder_self_timer_countdown);
        countdownAnimator.setTarget(countdownText);
        countdownAnimator.addListener(this);

        toggleView = new ImageView(context);
        recordButton = new ImageView(context);
        hudView = new View(context);
    }

    /**
     * Removing pending callbacks stops an already posted tick from showing a count after the
     * reset.
     */
    protected void resetCountdownUi() {
        countdownText.setVisibility(View.GONE);
        hudView.setVisibility(View.VISIBLE);
        countdownText.removeCallbacks(countdownRunnable);
    }

    public void startRecording() {
        if (!fromTimerDialog) {
            TPUTUtil.trackCountdownClick();
        }

        modelRecorder.startSelfTimer();
    }


    public void setCallback(SelfTimerBindingCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the animation, then shows the text and hides the HUD. The animation's end calls
     * tickSelfTimer().
     */
    void showCountdown(int count) {
        countdownText.setText(Integer.toString(count));
        countdownAnimator.start();
        countdownText.setVisibility(View.VISIBLE);
        hudView.setVisibility(View.INVISIBLE);
    }

    void postCountdownTick(int count) {
        countdownText.post(countdownRunnable);
    }

    /**
     * Unlike setSelfTimerChecked(), this also shows or hides the model's speed panel.
     */
    public void setSelfTimerEnabled(boolean enabled) {
        toggleView.setActivated(enabled);

        if (enabled) {
            toggleView.setImageResource(R.drawable.taopai_recorder_self_timer_on);
        } else {
            toggleView.setImageResource(R.drawable.taopai_recorder_self_timer_off);
        }

        RecordPageTracker.TRACKER.trackCountdownSwitch(enabled);

        modelRecorder.setSpeedPanelVisible(enabled);
    }

    public void setSelfTimerChecked(boolean isOpened) {
        toggleView.setActivated(isOpened);

        if (isOpened) {
            toggleView.setImageResource(R.drawable.taopai_recorder_self_timer_on);
        } else {
            toggleView.setImageResource(R.drawable.taopai_recorder_self_timer_off);
        }

        RecordPageTracker.TRACKER.trackCountdownSwitch(isOpened);
    }

    public void hide() {
        toggleView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Advancing here ties each countdown step to one full run of the animator.
        modelRecorder.tickSelfTimer();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onClick(View v) {
        // The toggle's activated state holds the on/off value, and a tap flips it. For example,
        // activated false becomes true, shows the on icon and reports 1 to tracking.
        final boolean selfTimerEnabled = !toggleView.isActivated();

        modelRecorder.setSpeedPanelVisible(selfTimerEnabled);

        if (selfTimerEnabled) {
            toggleView.setImageResource(R.drawable.taopai_recorder_self_timer_on);
        } else {
            toggleView.setImageResource(R.drawable.taopai_recorder_self_timer_off);
        }
        toggleView.setActivated(selfTimerEnabled);
        SocialRecordTracker.trackTime(modelRecorder.getParams(), selfTimerEnabled ? 1 : 0);
    }

    public void onPause() {
        // Stopping goes through the model, so a pause halts the timer.
        modelRecorder.stopSelfTimer();
    }

    void onSelfTimerReady() {
        if (callback != null) {
            callback.onSelfTimerReady();
        }
    }

    public void show() {
        toggleView.setVisibility(View.VISIBLE);
    }

    public interface SelfTimerBindingCallback {

        void onSelfTimerReady();

    }
}
