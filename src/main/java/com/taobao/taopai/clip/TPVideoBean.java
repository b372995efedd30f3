package com.taobao.taopai.clip;

/**
 * One recorded clip: its file, the recorded length in ms and the time scale it plays at
 * (1 / recording speed).
 */
public class TPVideoBean {
    public String videoPath;
    public long duration;
    public float timeScale = 1.0f;

    public TPVideoBean() {
    }

    public TPVideoBean(TPVideoBean other) {
        this.videoPath = other.videoPath;
        this.duration = other.duration;
        this.timeScale = other.timeScale;
    }

    /**
     * Length in the output, in µs: the recorded ms scaled by timeScale.
     */
    public long getDurationUs() {
        return (long) (duration * 1000 * timeScale);
    }

    public float getDurationSeconds() {
        return getDurationUs() / 1000000.0f;
    }

    /**
     * The clip's share of the recorder's timeline: its output length in seconds.
     */
    public float getTimelineWeight() {
        return getDurationSeconds();
    }

    /**
     * The length of the clip's file as the joiner takes it, in µs.
     */
    public long getClipParams() {
        return duration * 1000;
    }

    public float getSpeed() {
        return 1 / timeScale;
    }
}
