/*
 * Shows the recording time limit in a text view and, while recording, polls the RecorderModel on
 * the UI thread. After onRecordStart posts the task, it seeks the model's clip to the recorded
 * elapsed time every 25 ms and refreshes the text. It stops once canRedoClip() is true, running
 * the completion callback at that point, or when stopTimelineUpdates removes it.
 */
package com.taobao.taopai.business.record;

import android.view.View;
import android.widget.TextView;

import com.taobao.taopai.business.R;
import com.taobao.taopai.thread.UIPoster;

public class TimelineBinding {

  private final RecorderModel modelRecorder;
  private Runnable mUpdateTimelineTask = new Runnable() {
    @Override
    public void run() {
      long currentTime = modelRecorder.getRecordedElapsedMillis();
      modelRecorder.seekClip(currentTime);
      updateTimeText();
      // canRedoClip() turning true ends the polling loop; the task does not repost itself after
      // running the callback.
      if (modelRecorder.canRedoClip()) {
        if (completionCallback != null) {
          completionCallback.run();
        }
        return;
      }

      // The task re-posts itself, so the 25 ms loop goes on until the check above ends it or
      // stopTimelineUpdates removes it.
      UIPoster.postDelayed(this, 25);
    }
  };

  private final TextView tvTime;
  private Runnable completionCallback;

  public TimelineBinding(View view, RecorderModel modelRecorder) {
    this.modelRecorder = modelRecorder;

    tvTime = view.findViewById(R.id.taopai_record_video_recordtime_txt);

    updateTimeText();
  }

  public void updateTimeText() {
    float duration = modelRecorder.getWhitenLevel();
    float maxDuration = modelRecorder.getMaxDurationSeconds();
    // A positive getWhitenLevel() value caps the shown limit; for example, 5 against a 15 second
    // maximum shows 5, while 0 or less shows the full maximum.
    if (!(duration <= 0)) {
      maxDuration = Math.min(duration, maxDuration);
    }
    final String text = tvTime.getContext().getString(R.string.taopai_second_pattern, maxDuration);
    tvTime.setText(text);
  }

  public void stopTimelineUpdates() {
    UIPoster.removeCallbacks(mUpdateTimelineTask);
  }

  public void setCompletionCallback(Runnable completionCallback) {
    this.completionCallback = completionCallback;
  }

  public void onRecordStart(){
    UIPoster.post(mUpdateTimelineTask);
  }
}
