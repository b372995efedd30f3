/*
 * Turns an audio track's time-range edit into an AudioRangeRepeater that uses absolute time and
 * repeats without end.
 */
package com.taobao.taopai.mediafw;

import com.taobao.taopai.mediafw.impl.AudioRangeRepeater;
import com.taobao.taopai.mediafw.impl.SeekingTimeEditor;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.TimeEdit;
import com.taobao.tixel.dom.v1.TimeRangeTimeEdit;

public class ProjectInterop
{
    /**
     * Creates a repeater for the time range of the audio track, or null if it has none.
     */
    public static SeekingTimeEditor createRangeRepeater(AudioTrack audio)
    {
        TimeEdit timeEdit = audio.getTimeEdit();
        if (timeEdit instanceof TimeRangeTimeEdit) {
            TimeRangeTimeEdit edit = (TimeRangeTimeEdit) timeEdit;

            // An empty or reversed range falls through to null, as does an edit of any other type.
            if (edit.getRangeStart() < edit.getRangeEnd()) {
                // Range bounds are multiplied by 1e6 and truncated to int, so 1.5 becomes 1500000.
                int start = (int) (edit.getRangeStart() * 1e6f);
                int end = (int) (edit.getRangeEnd() * 1e6f);

                return (new AudioRangeRepeater.Builder()).setRange(start, end).setAbsoluteTime(true).setInfinite(true).build();
            }
        }

        return null;
    }
}
