/*
 * One snapshot of a publish job: its state, an overall percentage, the artifact list and, on
 * failure, the exception.
 */
package com.taobao.taopai.api.publish;

import java.util.List;

/**
 * One step of a publication: state 0 running, 1 complete, 2 failed (with its exception).
 */
public class PublicationStatus {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_FAILED = 2;

    private final int state;
    private final int progress;
    /**
     * The publication's own list, passed as given, so the artifacts' file ids reflect the uploads
     * done so far.
     */
    private final List<MutablePublication.Artifact> artifacts;
    private final PublicationException exception;

    public PublicationStatus(int state, int progress, List<MutablePublication.Artifact> artifacts, PublicationException exception) {
        this.state = state;
        // Ranges from 0 to 100 over the whole publication. The uploader-backed manager sends 100
        // with STATE_COMPLETE and 0 with STATE_FAILED.
        this.progress = progress;
        this.artifacts = artifacts;
        this.exception = exception;
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public List<MutablePublication.Artifact> getArtifacts() {
        return artifacts;
    }

    public PublicationException getException() {
        return exception;
    }
}
