/*
 * Wraps a Project, its SessionClient and the shared CompositorContext for video editing. Clip
 * bookkeeping and aspect-ratio calls go straight to the context. Each frame extraction call builds
 * a new TimelineThumbnailer from the session bootstrap. The cut methods edit the project's video
 * track group and then run one shared step that flushes the project, tells the context and fires a
 * data-binding change. The track group is looked up once in the constructor, so cuts work on the
 * group present at construction.
 */
package com.taobao.taopai.container.edit.mediaeditor;

import android.databinding.BaseObservable;
import android.graphics.Bitmap;

import com.taobao.taopai.business.edit.BR;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.container.edit.comprovider.CompositorContext;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.ArrayList;

public class VideoEditor extends BaseObservable implements IMediaEditor {

    private Project project;
    private SessionClient sessionClient;
    private CompositorContext compositorContext;
    /**
     * Fetched once in the constructor; when it is null, every cut method returns before touching
     * the project or calling the listener.
     */
    private final TrackGroup trackGroup;

    public interface IFrameInterface {
        public void onFrameSuccess(int index, Bitmap bitmap);
    }
    public interface ICutInterface {
        public void onStartCut();
        public void onFinishCut(boolean ret);
    }
    /**
     * Listener of the latest cut call; each cut method overwrites it before its null check, so
     * cutVideo reports to whoever called last.
     */
    private ICutInterface cutListener;

    public VideoEditor(SessionClient sessionClient, Project project, CompositorContext compositorContext) {
        this.project = project;
        this.compositorContext = compositorContext;
        this.sessionClient = sessionClient;
        trackGroup= ProjectCompat.getVideoTrackGroup(project);
    }

    @Override
    public String getType() {
        return VideoEditor.class.getName();
    }

    @Override
    public void commit() {

    }

    public void addRecordClip(String pathName) {
        compositorContext.addRecordClip(pathName);
    }

    public void deleteLastRecordClip() {
        compositorContext.deleteLastRecordClip();
    }

    public void deleteAllRecordClip() {
        compositorContext.deleteAllRecordClip();
    }

    public int getRecordClipCount() {
        return compositorContext.getRecordClipCount();
    }



    public boolean isAspectRatioModeLocked() {
        return compositorContext.isAspectRatioModeLocked();
    }

    public void setVideoRatio(int ratio) {
        compositorContext.setVideoRatio(ratio);
    }

    public Integer getNextRatio() {
        return compositorContext.getNextRatio();
    }

    public Integer getCurrentRatio() {
        return compositorContext.getCurrentRatio();
    }

    public void setSupportRatios(ArrayList<Integer> supportRatios) {
        compositorContext.setSupportRatios(supportRatios);
    }

    /**
     * Returns 0 for a missing project instead of failing; getVideoHeight does the same.
     */
    public int getVideoWidth(){
        if (project == null){
            return 0;
        }
        return project.getWidth();
    }

    public int getVideoHeight(){
        if (project == null){
            return 0;
        }
        return project.getHeight();
    }

    public TrackGroup getTrackGroup() {
        return trackGroup;
    }
    public Thumbnailer newThumbnailer(){
        return sessionClient.getBootstrap().createThumbnailer( sessionClient);
    }

    public TimelineThumbnailer newTimelineThumbnailer() {
        return sessionClient.getBootstrap().createTimelineThumbnailer(sessionClient);
    }

    /**
     * Each call creates and starts its own thumbnailer; frames arrive through the progress
     * callback, which forwards only non-null bitmaps to listen with the index the thumbnailer
     * reports.
     */
    public void extractRangeFrames(int trackIndex, long start, long end, int outHeight, IFrameInterface listen) {
        TimelineThumbnailer thumbnailer = sessionClient.getBootstrap().createTimelineThumbnailer(sessionClient);

        {
            thumbnailer.setTimeRange(start, end, trackIndex);
            thumbnailer.setImageSize(outHeight);
            thumbnailer.setOnProgressCallback((thumbnailer1, index, bitmap) -> deliverTimeRangeFrame(listen, thumbnailer1, index, bitmap));
            thumbnailer.start();
        }
    }

    /**
     * Like extractRangeFrames, but the thumbnailer is given explicit positions instead of a time
     * range on one track.
     */
    public void extractFramesAt(long[] positions, int imageHeight, IFrameInterface listen) {
        TimelineThumbnailer thumbnailer = sessionClient.getBootstrap().createTimelineThumbnailer( sessionClient);
        {
            thumbnailer.setTimeList(positions);
            thumbnailer.setImageSize(imageHeight);
            thumbnailer.setOnProgressCallback((thumbnailer1, index, bitmap) -> deliverTimeListFrame(listen, thumbnailer1, index, bitmap));
            thumbnailer.start();
        }
    }

    /**
     * Drops frames whose bitmap is null, and calls nothing when no listener was given.
     */
    static final void deliverTimeListFrame(IFrameInterface listen, TimelineThumbnailer thumbnailer1, int index, Bitmap bitmap) {
        if (bitmap != null && listen != null) {
            listen.onFrameSuccess(index, bitmap);
        }
    }

    static final void deliverTimeRangeFrame(IFrameInterface listen, TimelineThumbnailer thumbnailer, int index, Bitmap bitmap) {
        if (bitmap != null && listen != null) {
            listen.onFrameSuccess(index, bitmap);
        }
    }

    /**
     * Removes begin..end from the whole track group in the project document, then runs cutVideo.
     */
    public void cutTimeRange(long begin, long end, final ICutInterface listener) {
        cutListener = listener;

        if (trackGroup == null){
            return;
        }
        ProjectCompat.cutRange(project.getDocument(), trackGroup, begin, end);
        cutVideo();
    }

    public void cutTrackAt(int trackIndex, final ICutInterface listener) {
        cutListener = listener;

        if (trackGroup == null){
            return;
        }
        ProjectCompat.removeClip(project, trackIndex);
        cutVideo();
    }

    public void cutTrackFromTime(int trackIndex, long time, final ICutInterface listener) {
        cutListener = listener;

        if (trackGroup == null){
            return;
        }
        ProjectCompat.cutTrackFrom(sessionClient.getProject(), trackGroup, trackIndex, time);
        cutVideo();
    }

    public void cutTrackRange(int trackIndex, long begin, long end, final ICutInterface listener) {
        cutListener = listener;

        if (trackGroup == null){
            return;
        }
        ProjectCompat.cutTrackRange(project.getDocument(), trackGroup, trackIndex, begin, end);
        cutVideo();
    }

    /**
     * Shared tail of every cut, reached only with a non-null group. If the cut left the group with
     * no child nodes, it returns silently and neither onStartCut nor onFinishCut fires. Otherwise
     * the project is flushed before the context's videoCut and the videoCut binding notification,
     * so both see the edited project. onFinishCut always receives true.
     */
    private void cutVideo() {
        if (!trackGroup.hasChildNodes()) {
            return;
        }
        if (cutListener != null) {
            cutListener.onStartCut();
        }
        ProjectCompat.flush(project);
        if (compositorContext != null) {
            compositorContext.videoCut();
        }

        notifyPropertyChanged(BR.videoCut);

        if (cutListener != null) {
            cutListener.onFinishCut(true);
        }
    }

    /**
     * Duration in milliseconds as ProjectCompat computes it from the project.
     */
    public long getProjectDuration(){
        return ProjectCompat.getDurationMillis(project);
    }

}
