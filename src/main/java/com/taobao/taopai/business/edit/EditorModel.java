/*
 * Holds the editing state for one session's project and relays player events to registered editor
 * modules. initialize() must run before most calls, since it pulls the project from the session
 * and hands it to the shared Timeline and EffectTrackEditor. attachPlayer() then wires the
 * CompositingPlayer into both and routes its state, progress and completion callbacks into loops
 * over the module list. Setters write through ProjectCompat, tell the player its content changed
 * when one is attached, and fire data-binding notifications so bound views re-read the getters.
 */
package com.taobao.taopai.business.edit;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.session.SessionBootstrap;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.media.MediaPlayer2;
import com.taobao.tixel.api.android.Thumbnailer;
import com.taobao.tixel.api.android.TimelineThumbnailer;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.util.ArrayList;

public class EditorModel extends BaseObservable
{
    private static final String TAG = "EditorModel";

    /**
     * Modules in registration order, and each dispatch loop calls them in that order. Duplicates
     * are allowed, so a module added twice receives every event twice.
     */
    private final ArrayList<EditorModule> modules = new ArrayList<>();
    private final SessionClient session;
    private final SessionBootstrap bootstrap;
    /**
     * Null until initialize(). Getters that go through ProjectCompat pass it on as is, while
     * getTrackGroup, getWidth, getHeight and isReady handle the null case themselves.
     */
    private Project project;

    /**
     * Null until attachPlayer(), so most setters guard their content-change notification with a
     * null check.
     */
    private CompositingPlayer compositingPlayer;
    private final Timeline timeline = new Timeline(); // Timeline state
    private final EffectTrackEditor effectTrackEditor = new EffectTrackEditor();
    private final Thumbnailer thumbnailer;

    /**
     * Last duration read from the player, used only to detect changes. Starting at 0 means the
     * first state change that reports a non-zero duration runs onTimelineChanged().
     */
    private int durationMillis = 0; // duplicated duration

    /**
     * The shared Timeline is given to the effect editor here, before any project or player exists.
     * The thumbnailer is created once per model from the bootstrap.
     */
    public EditorModel(SessionBootstrap bootstrap, SessionClient client)
    {
        session = client;
        this.bootstrap = bootstrap;
        effectTrackEditor.setTimeline(timeline);
        thumbnailer = bootstrap.createThumbnailer(client);
    }

    private void dispatchPrimaryCompletion(MediaPlayer2 player)
    {
        for (EditorModule s : modules) {
            s.onPrimaryCompletion();
        }
    }

    private void dispatchTimeChanged(MediaPlayer2 player, long timePts)
    {
        onTimeChanged(player, timePts);
    }

    /**
     * Runs on every player state change. If the player's duration differs from the cached value,
     * e.g. 0 becoming 15000 after loading, the cache is updated and the timeline fan-out runs
     * first, so modules see the new duration before the state-change callback.
     */
    private void handlePlayerStateChanged(MediaPlayer2 player, int oldState, int newState)
    {
        int dur = player.getDuration();
        if (durationMillis != dur) {
            durationMillis = dur;
            onTimelineChanged();
        }
        onPlayerStateChange(player);

        notifyPropertyChanged(BR.stateChanged);
    }

    public void flushProject()
    {
        ProjectCompat.flush(project);
    }

    /**
     * Commits pending project edits, then tells the player to rebuild its content and notifies the
     * audio-track binding.
     */
    public void commitProjectChange()
    {
        ProjectCompat.commitChange(project);
        if (null != compositingPlayer) {
            compositingPlayer.notifyContentChanged(16);
        }
        notifyPropertyChanged(BR.audioTrack);
    }

    /**
     * Sets the clips' own sound volume. Exact float compare: setting the current volume again
     * sends no content or property notification.
     */
    public void setSpeed(float speed)
    {
        if (ProjectCompat.getPrimaryAudioVolume(project) == speed)
            return;

        ProjectCompat.setPrimaryAudioVolume(project, speed);
        if (null != compositingPlayer) {
            compositingPlayer.notifyContentChanged(32);
        }

        notifyPropertyChanged(6);
    }

    public void setVolume(float volume)
    {
        if (ProjectCompat.getVolume(project) == volume)
            return;

        ProjectCompat.setVolume(project, volume);
        if (null != compositingPlayer) {
            compositingPlayer.notifyContentChanged(16);
        }

        notifyPropertyChanged(6);
    }

    public EffectTrackEditor getEffectTrackEditor()
    {
        return effectTrackEditor;
    }

    public Timeline getTimeline()
    {
        return timeline;
    }

    public Thumbnailer getThumbnailer()
    {
        return thumbnailer;
    }

    public TimelineThumbnailer createTimelineThumbnailer()
    {
        // Unlike getThumbnailer(), which returns the single instance made in the constructor, this
        // asks the bootstrap for a new thumbnailer on each call.
        return bootstrap.createTimelineThumbnailer(session);
    }

    AudioTrack getAudioTrack()
    {
        return ProjectCompat.getAudioTrack(project);
    }

    public TextTrack getTextTrack()
    {
        return ProjectCompat.getTextTrack(project);
    }

    public void addModule(EditorModule module)
    {
        modules.add(module);
    }

    public void setMusic(MusicInfo musicInfo)
    {
        ProjectCompat.setMusic(project, musicInfo);
        if (null != compositingPlayer) {
            compositingPlayer.notifyContentChanged(16);
        }
        notifyPropertyChanged(BR.audioTrack);
    }

    /**
     * Stores the player and shares it with the timeline and effect editor, then registers
     * callbacks so player events flow into onStateChanged, onProgress and onCompletion. Calling it
     * again replaces the stored player and registers on the new one.
     */
    public void attachPlayer(CompositingPlayer player)
    {
        compositingPlayer = player;
        timeline.setPlayer(player);
        effectTrackEditor.setCompositingPlayer(player);

        player.setOnStateChangedCallback( this::onStateChanged );
        player.setOnProgressCallback( (mediaPlayer, pts) -> { onProgress(mediaPlayer, pts); } );
        player.setOnCompletionCallback( this::onCompletion );
    }

    public void setTextTrack(TextTrack node)
    {
        ProjectCompat.setTextTrack(project, node);
    }

    @Bindable
    public float getEffectiveSpeed()
    {
        // Computed from the project's playback track rather than stored on the model.
        return ProjectCompat.getEffectiveSpeed(ProjectCompat.getPlaybackTrack(project));
    }

    @Bindable
    public float getSpeed()
    {
        // Reads the same project value that setSpeed writes.
        return ProjectCompat.getPrimaryAudioVolume(project);
    }

    @Bindable
    public float getVolume()
    {
        return ProjectCompat.getVolume(project);
    }

    @Nullable
    public TrackGroup getTrackGroup()
    {
        if (null == project) {
            return null;
        }
        return ProjectCompat.getTrackGroup(project);
    }

    public void removeModule(EditorModule module)
    {
        modules.remove(module);
    }

    final void onProgress(MediaPlayer2 player, long timePts)
    {
        dispatchTimeChanged(player, timePts);
    }

    public void setCaptionTrack(TextTrack node)
    {
        ProjectCompat.setCaptionTrack(project, node);
    }

    public long getDurationMillis()
    {
        return ProjectCompat.getDurationMillis(project);
    }

    @NonNull
    public TrackGroup getSessionTrackGroup()
    {
        // Reads from the session's current project, not the cached field, so it does not depend on
        // initialize() having run. applyRangeCut edits this group.
        return ProjectCompat.getVideoTrackGroup(session.getProject());
    }

    final void onCompletion(MediaPlayer2 player)
    {
        dispatchPrimaryCompletion(player);
    }

    final void onStateChanged(MediaPlayer2 player, int oldState, int newState)
    {
        handlePlayerStateChanged(player, oldState, newState);
    }

    public void setMuted(boolean muted)
    {
        // Skips all work when the muted state already matches, so repeated calls send no player or
        // binding notification.
        if (isMuted() == muted) {
            return;
        }

        ProjectCompat.setMuted(project, muted);

        if (null != compositingPlayer) {
            compositingPlayer.notifyContentChanged(32);
        }

        notifyPropertyChanged(BR.primaryTrackMute);
    }

    public void setAudioEnabled(boolean enabled)
    {
        ProjectCompat.setAudioEnabled(project, enabled);
    }

    /**
     * The music's range and scroll, in ms of the music. With no audio track nothing changes and
     * nothing is notified. Otherwise the player must already be attached.
     */
    public void setAudioParams(float inPoint, float outPoint, float scroll)
    {
        AudioTrack track = ProjectCompat.getAudioTrack(project);
        if (null == track) {
            return;
        }

        // Divides by 1000 for the time range, e.g. an inPoint of 2500 becomes 2.5, while the
        // scroll position stays in ms and is only truncated to long.
        ProjectCompat.setTimeRange(track, inPoint / 1000f, outPoint / 1000f);
        ProjectCompat.setScrollPos(track, (long) scroll);
        compositingPlayer.notifyContentChanged(16);
        notifyPropertyChanged(BR.audioTrackStartTime);
    }

    public float getDuration()
    {
        // E.g. 15300 ms becomes 15.3.
        return getDurationMillis() / 1000.0f;
    }

    public int getHeight()
    {
        if (null == project) {
            return 0; // session not initialized
        }
        return project.getHeight();
    }

    public int getWidth()
    {
        if (null == project) {
            return 0; // session not initialized
        }
        return project.getWidth();
    }

    /**
     * range cut operation
     *
     * @param inPoint    the start point of the range
     * @param outPoint   the end point of the range
     * @return whether the track group has any clip.
     */
    public boolean applyRangeCut(long inPoint, long outPoint)
    {
        // Cuts the range from the session's video track group, then logs each remaining clip's
        // range and start time. Every child is cast to VideoTrack.
        TixelDocument document = project.getDocument();
        TrackGroup trackGroup = getSessionTrackGroup();
        ProjectCompat.cutRange(document, trackGroup, inPoint, outPoint);

        // print group info
        for (Node node : trackGroup.getChildNodes()) {
            VideoTrack videoTrack = (VideoTrack) node;
            Log.s(TAG, "[%.3f -> %.3f) startTime=%.2f",
                    videoTrack.getInPoint(),
                    videoTrack.getOutPoint(),
                    videoTrack.getStartTime());
        }

        // Audio is re-enabled only when clips remain. An empty group leaves the audio flag as it
        // was.
        boolean rst = trackGroup.hasChildNodes();

        if (rst) {
            setAudioEnabled(true);
        }
        return rst;
    }

    /**
     * Must run before the setters and getters that use the project. It also passes the project to
     * the timeline and effect editor, so all three share one instance.
     */
    public void initialize()
    {
        this.project = session.getProject();
        effectTrackEditor.setProject(project);
        timeline.setProject(project);
    }

    public int getSpeedMillis()
    {
        // E.g. an effective speed of 1.5 gives 1500.
        return (int) (getEffectiveSpeed() * 1000f);
    }

    /**
     * Returns a length in ms derived from the music and timeline durations, or 0 with no music.
     * When the music is shorter, it is repeated enough to cover the timeline plus two extra
     * copies: music 4000 and timeline 10000 give ceil(2.5) + 2 = 5 repeats, so 20000. Otherwise
     * the result is twice the music length.
     */
    public int getThumbnailCount()
    {
        AudioTrack sound = ProjectCompat.getAudioTrack(project);
        if (null == sound) {
            return 0;
        }
        int soundDuration = ProjectCompat.getTrackDurationMillis(sound);
        int timelineDuration = getTimeline().getDurationMillis();
        if (soundDuration < timelineDuration) {
            double dividend = timelineDuration / (float) soundDuration;
            int repeat = (int) (Math.ceil(dividend) + 2);
            return repeat * soundDuration;
        } else {
            return soundDuration * 2;
        }
    }

    public String getAudioTrackName()
    {
        AudioTrack sound = ProjectCompat.getAudioTrack(project);
        if (null == sound) {
            return null;
        }
        return sound.getName();
    }

    public void onPlayerStateChange(MediaPlayer2 player)
    {
        for (EditorModule s : modules) {
            s.onPlayerStateChange(player);
        }
    }

    /**
     * Runs on each progress callback from the player. Modules get the time first, then the
     * timeChanged binding fires.
     */
    public void onTimeChanged(MediaPlayer2 player, long timePts)
    {
        for (EditorModule s : modules) {
            s.onTimeChanged(player, timePts);
        }

        /* force update */
        notifyPropertyChanged(BR.timeChanged);
    }

    public void onTimelineChanged()
    {
        // The session is notified before any module.
        session.notifyTimelineChanged();

        for (EditorModule s : modules) {
            s.onTimelineChanged();
        }
    }

    public boolean isReady()
    {
        // Returns true while no project is loaded, so false comes only from a loaded project that
        // ProjectCompat reports as not ready.
        return null == project || ProjectCompat.isReady(project);
    }

    @Bindable
    public boolean isMuted()
    {
        return ProjectCompat.isMuted(project);
    }

    public boolean hasAudio()
    {
        return ProjectCompat.hasAudio(getAudioTrack());
    }

    /**
     * Forwards to every module in registration order, as videoCut() does below.
     */
    public void save()
    {
        for (EditorModule s : modules) {
            s.save();
        }
    }

    public void videoCut()
    {
        for (EditorModule s : modules) {
            s.videoCut();
        }
    }
}
