/*
 * Drives an optional progress bar and a time label from one ObjectAnimator whose play time is the
 * position in milliseconds. The animator runs from 0 to the set duration and animates the bar's
 * "progress" property when a bar is given. Its update listener writes the bar and formats the
 * label on each frame. seekTo moves the play time, start begins it and stop cancels it.
 */
package com.taobao.taopai.lite.audio;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.taopai.business.util.DateUtil;

import java.util.concurrent.TimeUnit;

public class TimeTextProgressBinding {

    private final TextView textView;
    private final ProgressBar progressBar;
    private final ObjectAnimator animator;
    private boolean useDateFormat;

    public TimeTextProgressBinding(@Nullable ProgressBar progressBar, TextView textView) {
        this.textView = textView;
        this.progressBar = progressBar;
        animator = new ObjectAnimator();
        if (progressBar != null) {
            animator.setTarget(progressBar);
            animator.setPropertyName("progress");
        }
        // A null interpolator makes the animator linear, so play time and value move in step.
        animator.setInterpolator(null);
        animator.addUpdateListener(this::handleAnimationUpdate);
    }

    private void updateProgress(ValueAnimator animator) {
        // Progress is the elapsed play time, not the animated value; e.g. at 1500 ms the plain
        // format shows formatElapsedTime(1), which is 00:01.
        int progress = (int) animator.getCurrentPlayTime();
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        String text;
        if (useDateFormat) {
            text = DateUtil.formatDurationWithCentiseconds(progress);
        } else {
            text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(progress));
        }
        textView.setText(text);
    }

    /* package */ final void handleAnimationUpdate(ValueAnimator animation) {
        updateProgress(animation);
    }

    public void setUseDateFormat(boolean useDateFormat) {
        this.useDateFormat = useDateFormat;
    }

    public void setDuration(int duration) {
        // Values and duration are rebuilt only when the duration changed and the animator is not
        // running, while the bar's max is updated either way.
        if (animator.getDuration() != duration && !animator.isStarted()) {
            animator.setIntValues(0, duration);
            animator.setDuration(duration);
        }
        if (progressBar != null) {
            progressBar.setMax(duration);
        }
    }

    public void seekTo(int position) {
        animator.setCurrentPlayTime(position);
    }

    public boolean isStarted() {
        return animator.isStarted();
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }
}
