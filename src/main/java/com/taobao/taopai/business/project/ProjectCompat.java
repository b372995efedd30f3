package com.taobao.taopai.business.project;

import android.content.Context;

import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.json.TrackMetadata1;
import com.taobao.tixel.dom.nle.Track;
import com.taobao.tixel.dom.nle.impl.DefaultTimeRangeTimeEdit;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.FaceShaperTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Element;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.TimeEdit;
import com.taobao.tixel.dom.v1.TimeRangeTimeEdit;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.tixel.dom.Node;
import com.taobao.taopai.beautysdk.BeautyData;
import com.taobao.taopai.beautysdk.ShapeData;
import com.taobao.tixel.dom.NodeList;
import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.project.json.PublishOptions1;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

/**
 * The project helpers the business pages call; the document lookups are those of
 * {@link com.taobao.tixel.nle.ProjectCompat}.
 */
public class ProjectCompat extends com.taobao.tixel.nle.ProjectCompat {

    private static final String K_PROJECT_KEY = "projectKey";
    private static final String K_PUBLISH_OPTIONS = "publishOptions";

    /**
     * The draft a document was restored from, kept with the document's root track.
     */
    public static String getProjectKey(TixelDocument document) {
        Map<String, String> extras = document.getDocumentElement().getExtras();
        return extras == null ? null : extras.get(K_PROJECT_KEY);
    }

    public static void setProjectKey(TixelDocument document, String key) {
        ensureExtras(document).put(K_PROJECT_KEY, key);
    }

    /**
     * The group that holds the document's video clips.
     */
    public static TrackGroup getTrackGroup(TixelDocument document) {
        VideoTrack video = findVideoTrack(document);
        return video == null ? null : (TrackGroup) video.getParentNode();
    }

    private static final String K_VIDEO_GROUP = "video_clips";
    private static final String K_SPEED = "speed";

    /**
     * The group of recorded clips: the one holding the video tracks, else the named empty group.
     */
    public static TrackGroup getVideoTrackGroup(Project project) {
        TrackGroup group = getTrackGroup(project.getDocument());
        if (group == null) {
            group = (TrackGroup) findTrackByName(project.getDocument(), K_VIDEO_GROUP);
        }
        return group;
    }

    private static TrackGroup obtainVideoTrackGroup(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null) {
            group = project.getDocument().createNode(TrackGroup.class);
            group.setName(K_VIDEO_GROUP);
            project.getDocument().getDocumentElement().appendChild(group);
        }
        return group;
    }

    /**
     * Puts a recorded clip at index of the clip group (appended when index is past the end); the
     * recording speed goes with the track.
     */
    public static void addClip(Project project, int index, String path, float speed) {
        TrackGroup group = obtainVideoTrackGroup(project);
        VideoTrack track = project.getDocument().createNode(VideoTrack.class);
        track.setPath(path);
        Map<String, String> extras = new HashMap<>();
        extras.put(K_SPEED, String.valueOf(speed));
        extras.put(K_CLIP_INDEX, String.valueOf(index));
        track.setExtras(extras);
        Node ref = index >= 0 && index < group.getChildNodes().getLength() ? group.getChildNodes().item(index) : null;
        if (ref == null) {
            group.appendChild(track);
        } else {
            group.insertBefore(track, ref);
        }
    }

    public static void removeClip(Project project, int index) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null || index < 0 || index >= group.getChildNodes().getLength()) {
            return;
        }
        group.removeChild(group.getChildNodes().item(index));
        flush(project);
    }

    /**
     * Drops the clip tracks whose slot in clips is null; the list runs parallel to the group.
     */
    public static void syncClips(Project project, List<TPVideoBean> clips) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null) {
            return;
        }
        List<Node> removed = new ArrayList<>();
        for (int i = 0; i < clips.size() && i < group.getChildNodes().getLength(); i++) {
            if (clips.get(i) == null) {
                removed.add(group.getChildNodes().item(i));
            }
        }
        for (Node node : removed) {
            group.removeChild(node);
        }
    }

    private static Map<String, String> ensureExtras(TixelDocument document) {
        TrackGroup root = document.getDocumentElement();
        Map<String, String> extras = root.getExtras();
        if (extras == null) {
            extras = new HashMap<>();
            root.setExtras(extras);
        }
        return extras;
    }

    /**
     * What the publish page last saved with the project, or null.
     */
    public static PublishOptions1 getPublishOptions(Project project) {
        Map<String, String> extras = project.getDocument().getDocumentElement().getExtras();
        String json = extras == null ? null : extras.get(K_PUBLISH_OPTIONS);
        return json == null ? null : JSON.parseObject(json, PublishOptions1.class);
    }

    public static void setPublishOptions(Project project, PublishOptions1 options) {
        ensureExtras(project.getDocument()).put(K_PUBLISH_OPTIONS, JSON.toJSONString(options));
    }

    public static void removeAllChildren(TrackGroup group) {
        com.taobao.tixel.dom.Node child;
        while ((child = group.getFirstChild()) != null) {
            group.removeChild(child);
        }
    }

    /**
     * The project's music, or null when it has none.
     */
    public static com.taobao.tixel.dom.v1.AudioTrack getAudioTrack(Project project) {
        return findAudioTrack(project, com.taobao.tixel.dom.nle.Track.SHARD_MASK_ALL);
    }

    /**
     * Width over height, or 0 while the size is unknown.
     */
    public static float getAspectRatio(Project project) {
        int height = project.getHeight();
        return height <= 0 ? 0 : (float) project.getWidth() / height;
    }

    /**
     * The record tag the project was recorded with, kept with its document; null when none.
     */
    public static String getRecordTagInfo(Project project) {
        Map<String, String> extras = project.getDocument().getDocumentElement().getExtras();
        return extras == null ? null : extras.get("recordTagInfo");
    }

    // --- the clip page: the imported clips and where they came from

    private static final String K_SOURCE_VIDEO_PATH = "sourceVideoPath";

    /**
     * The project starts over: no clips and no source video.
     */
    public static void reset(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group != null) {
            removeAllChildren(group);
        }
        ensureExtras(project.getDocument()).remove(K_SOURCE_VIDEO_PATH);
    }

    /**
     * An empty clip group, ready for the clips of an import.
     */
    public static void prepareClip(Project project) {
        removeAllChildren(obtainVideoTrackGroup(project));
    }

    /**
     * The clip at index (clips before it are added empty): its file and its length in µs; the
     * document's length follows its clips.
     */
    public static void setClipOutput(Project project, int index, String path, long durationUs) {
        TrackGroup group = obtainVideoTrackGroup(project);
        while (group.getChildNodes().getLength() <= index) {
            group.appendChild(project.getDocument().createNode(VideoTrack.class));
        }
        VideoTrack track = (VideoTrack) group.getChildNodes().item(index);
        track.setPath(path);
        track.setStartTime(0);
        track.setInPoint(0);
        track.setOutPoint(durationUs / 1000000f);
        flush(project);
    }

    /**
     * The clip at index, or null.
     */
    public static VideoTrack getVideoTrack(Project project, int index) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null || index < 0 || index >= group.getChildNodes().getLength()) {
            return null;
        }
        return (VideoTrack) group.getChildNodes().item(index);
    }

    private static final String K_ASPECT_RATIO = "aspectRatio";

    /**
     * The canvas ratio mode (1 9:16, 2 1:1, 4 16:9, 8 3:4), kept with the document.
     */
    public static void setAspectRatio(Project project, int mode) {
        ensureExtras(project.getDocument()).put(K_ASPECT_RATIO, String.valueOf(mode));
    }

    /**
     * The canvas ratio mode setAspectRatio kept (1 9:16, 2 1:1, 4 16:9, 8 3:4); 1 when none was set.
     */
    public static int getAspectRatioMode(Project project) {
        String mode = getExtra(project.getDocument().getDocumentElement(), K_ASPECT_RATIO);
        return mode == null ? 1 : Integer.parseInt(mode);
    }

    public static void setOutputSize(Project project, int width, int height) {
        project.getDocument().setCanvasSize(width, height);
    }

    public static void setSourceVideoPath(Project project, String path) {
        ensureExtras(project.getDocument()).put(K_SOURCE_VIDEO_PATH, path);
    }

    public static String getSourceVideoPath(Project project) {
        Map<String, String> extras = project.getDocument().getDocumentElement().getExtras();
        return extras == null ? null : extras.get(K_SOURCE_VIDEO_PATH);
    }

    /**
     * The length of the project's document in seconds.
     */
    public static float getDuration(Project project) {
        return project.getDocument().getDuration();
    }

    /**
     * The length in milliseconds, e.g. 12.5 s gives 12500.
     */
    public static int getDurationMillis(Project project) {
        return (int) (getDuration(project) * 1000);
    }

    /**
     * True when there is no music or it has no file.
     */
    public static boolean isEmpty(com.taobao.tixel.dom.v1.AudioTrack audioTrack) {
        return audioTrack == null || audioTrack.getPath() == null || audioTrack.getPath().isEmpty();
    }

    // --- the edit page: text, effects, music and speed of the project

    private static final String K_TEXT_GROUP = "text_group";
    private static final String K_EFFECT_GROUP = "effect_group";
    private static final String K_EFFECT_OVERLAY_GROUP = "effect_overlay_group";
    private static final String K_VOLUME = "volume";
    private static final String K_MUTED = "muted";
    private static final String K_AUDIO_ENABLED = "audioEnabled";
    private static final String K_MATERIAL_ID = "materialId";
    private static final String K_SCROLL_POS = "scrollPos";
    private static final String K_HAS_CUT = "hasCut";
    private static final String K_TEMPLATE_ID = "templateId";

    /**
     * Earlier effect groups of each document, newest last, for undo.
     */
    private static final WeakHashMap<TixelDocument, ArrayDeque<TrackGroup>> EFFECT_HISTORY = new WeakHashMap<>();

    private static String getExtra(Track track, String key) {
        Map<String, String> extras = track == null ? null : track.getExtras();
        return extras == null ? null : extras.get(key);
    }

    private static void putExtra(Track track, String key, String value) {
        Map<String, String> extras = track.getExtras();
        if (extras == null) {
            extras = new HashMap<>();
            track.setExtras(extras);
        }
        extras.put(key, value);
    }

    private static TrackGroup obtainNamedGroup(Project project, String name) {
        TrackGroup group = (TrackGroup) findTrackByName(project.getDocument(), name);
        if (group == null) {
            group = project.getDocument().createNode(TrackGroup.class);
            group.setName(name);
            project.getDocument().getDocumentElement().appendChild(group);
        }
        return group;
    }

    /**
     * Puts group in place of the named group of the document (or removes that group when group is
     * null).
     */
    private static void replaceNamedGroup(Project project, String name, TrackGroup group) {
        TrackGroup root = project.getDocument().getDocumentElement();
        Track old = findTrackByName(project.getDocument(), name);
        if (group != null) {
            group.setName(name);
        }
        if (old != null && group != null) {
            old.getParentNode().replaceChild(group, old);
        } else if (old != null) {
            old.getParentNode().removeChild(old);
        } else if (group != null) {
            root.appendChild(group);
        }
    }

    /**
     * The group of the project's text tracks, or null before the first text.
     */
    public static TrackGroup getTrackGroup(Project project) {
        return (TrackGroup) findTrackByName(project.getDocument(), K_TEXT_GROUP);
    }

    /**
     * A new text track of the project, not yet in it (setTextTrack adds it).
     */
    public static TextTrack getTextTrack(Project project) {
        return project.getDocument().createNode(TextTrack.class);
    }

    /**
     * Adds the text to the project's text group; a text already there stays where it is.
     */
    public static void setTextTrack(Project project, TextTrack track) {
        TrackGroup group = obtainNamedGroup(project, K_TEXT_GROUP);
        if (track.getParentNode() != group) {
            group.appendChild(track);
        }
    }

    /**
     * Removes the text from the project.
     */
    public static void setCaptionTrack(Project project, TextTrack track) {
        if (track != null && track.getParentNode() != null) {
            track.getParentNode().removeChild(track);
        }
    }

    public static void setLeftValue(TextTrack track, float value) {
        track.setLeftValue(value);
    }

    public static void setTopValue(TextTrack track, float value) {
        track.setTopValue(value);
    }

    public static void setRightValue(TextTrack track, float value) {
        track.setRightValue(value);
    }

    public static void setBottomValue(TextTrack track, float value) {
        track.setBottomValue(value);
    }

    /**
     * Where the track starts on the timeline (its inPoint), in ms.
     */
    public static int getStartTime(Track track) {
        return Math.round(track.getInPoint() * 1000);
    }

    /**
     * Where the track ends on the timeline (its outPoint), in ms.
     */
    public static int getEndTime(Track track) {
        return Math.round(track.getOutPoint() * 1000);
    }

    /**
     * Moves the start to ms, keeping the end; the track's own time moves with its start.
     */
    public static void setStartTime(Track track, int ms) {
        track.setStartTime(track.getStartTime() + ms / 1000f - track.getInPoint());
        track.setInPoint(ms / 1000f);
        track.setOutPoint(Math.max(ms / 1000f, track.getOutPoint()));
    }

    /**
     * Moves the end to ms, keeping the start.
     */
    public static void setEndTime(Track track, int ms) {
        track.setOutPoint(Math.max(track.getInPoint(), ms / 1000f));
    }

    /**
     * The length of the clips of a video group, in seconds.
     */
    private static float getGroupDuration(TrackGroup group) {
        float duration = 0;
        if (group != null) {
            for (Node node : group.getChildNodes()) {
                Track clip = (Track) node;
                duration += Math.max(0, clip.getOutPoint() - clip.getInPoint());
            }
        }
        return duration;
    }

    /**
     * Keeps the text within the clips of the video group: it ends at the end of the video at the
     * latest and starts before that.
     */
    public static void updateTrackTiming(Track track, TrackGroup videoGroup) {
        int duration = Math.round(getGroupDuration(videoGroup) * 1000);
        if (duration <= 0) {
            return;
        }
        if (getEndTime(track) > duration) {
            setEndTime(track, duration);
        }
        if (getStartTime(track) >= duration) {
            setStartTime(track, 0);
        }
    }

    /**
     * After a cut, the text is fitted again to what is left of the video.
     */
    public static void updateEffectPoint(Track track, TrackGroup videoGroup) {
        updateTrackTiming(track, videoGroup);
    }

    /**
     * The clips are laid end to end and the document's length follows them.
     */
    public static void flush(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group != null && group.hasChildNodes()) {
            project.getDocument().setDuration(layEndToEnd(group));
        }
    }

    /**
     * A track shows over [inPoint, outPoint) of the timeline and its own time is the timeline's
     * less startTime: each clip moves to the end of the one before, playing the same part of its
     * file. Returns the clips' length.
     */
    private static float layEndToEnd(TrackGroup group) {
        float time = 0;
        for (Node node : group.getChildNodes()) {
            Track clip = (Track) node;
            float length = Math.max(0, clip.getOutPoint() - clip.getInPoint());
            clip.setStartTime(clip.getStartTime() + time - clip.getInPoint());
            clip.setInPoint(time);
            time += length;
            clip.setOutPoint(time);
        }
        return time;
    }

    public static void commitChange(Project project) {
        flush(project);
    }

    /**
     * Cuts the clips of the group down to [inPoint, outPoint) (ms of the timeline), the range the
     * cut line selects: clips outside the range go, clips across its edges are trimmed (each keeps
     * playing its file from where the range takes it up), and the clips are laid end to end again.
     */
    public static void cutRange(TixelDocument document, TrackGroup group, long inPoint, long outPoint) {
        float cutIn = inPoint / 1000f;
        float cutOut = outPoint / 1000f;
        List<VideoTrack> result = new ArrayList<>();
        float time = 0;
        for (Node node : group.getChildNodes()) {
            VideoTrack clip = (VideoTrack) node;
            float start = time;
            float length = clip.getOutPoint() - clip.getInPoint();
            time += length;
            float end = start + length;
            if (end <= cutIn || start >= cutOut) {
                continue;
            }
            VideoTrack kept = (VideoTrack) clip.cloneNode(true);
            kept.setInPoint(clip.getInPoint() + Math.max(0, cutIn - start));
            kept.setOutPoint(clip.getOutPoint() - Math.max(0, end - cutOut));
            result.add(kept);
        }
        removeAllChildren(group);
        Map<String, String> extras = document.getDocumentElement().getExtras();
        if (extras == null) {
            extras = new HashMap<>();
            document.getDocumentElement().setExtras(extras);
        }
        extras.put(K_HAS_CUT, "true");
        for (VideoTrack clip : result) {
            group.appendChild(clip);
        }
        document.setDuration(layEndToEnd(group));
    }

    /**
     * The clip the player plays first.
     */
    public static VideoTrack getPlaybackTrack(Project project) {
        return findVideoTrack(project.getDocument());
    }

    /**
     * The speed a clip was recorded at (1 when none was kept).
     */
    public static float getEffectiveSpeed(Track track) {
        String speed = getExtra(track, K_SPEED);
        return speed == null ? 1 : Float.parseFloat(speed);
    }

    public static float getSpeed(Project project) {
        String speed = getExtra(project.getDocument().getDocumentElement(), K_SPEED);
        return speed == null ? 1 : Float.parseFloat(speed);
    }

    public static void setSpeed(Project project, float speed) {
        ensureExtras(project.getDocument()).put(K_SPEED, String.valueOf(speed));
    }

    /**
     * The volume of the music (1 when none was set).
     */
    public static float getVolume(Project project) {
        AudioTrack audio = getAudioTrack(project);
        return audio == null ? 1 : audio.getVolume();
    }

    public static void setVolume(Project project, float volume) {
        AudioTrack audio = getAudioTrack(project);
        if (audio != null) {
            audio.setVolume(volume);
        }
    }

    /**
     * Whether the sound of the clips is off.
     */
    public static boolean isMuted(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        return group != null && group.isMute();
    }

    public static void setMuted(Project project, boolean muted) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group != null) {
            group.setMute(muted);
        }
    }

    public static void setAudioEnabled(Project project, boolean enabled) {
        ensureExtras(project.getDocument()).put(K_AUDIO_ENABLED, String.valueOf(enabled));
    }

    /**
     * The music of the project becomes the given one; null removes it.
     */
    public static void setMusic(Project project, MusicInfo musicInfo) {
        AudioTrack audio = findTrackByMask(project.getDocument().getDocumentElement(), AudioTrack.class,
                com.taobao.tixel.dom.nle.Track.SHARD_MASK_ALL);
        if (musicInfo == null || musicInfo.filePath == null) {
            if (audio != null) {
                audio.getParentNode().removeChild(audio);
            }
            return;
        }
        if (audio == null) {
            audio = project.getDocument().createNode(AudioTrack.class);
            project.getDocument().getDocumentElement().appendChild(audio);
        }
        audio.setPath(musicInfo.filePath);
        audio.setName(musicInfo.name);
        TrackMetadata1 metadata = new TrackMetadata1();
        metadata.tid = musicInfo.musicId;
        metadata.name = musicInfo.name;
        metadata.duration = musicInfo.duration / 1000f;
        audio.setMetadata(metadata);
        putExtra(audio, K_MATERIAL_ID, musicInfo.musicId);
        if (musicInfo.musicAttr != null) {
            setTimeRange(audio, musicInfo.musicAttr.in / 1000f, musicInfo.musicAttr.out / 1000f);
            setScrollPos(audio, musicInfo.musicAttr.scroll);
        } else {
            audio.setTimeEdit(null);
        }
    }

    /**
     * The part of the music that plays, in seconds of the music.
     */
    public static void setTimeRange(AudioTrack track, float inPoint, float outPoint) {
        DefaultTimeRangeTimeEdit timeEdit = new DefaultTimeRangeTimeEdit();
        timeEdit.setRangeStart(inPoint);
        timeEdit.setRangeEnd(outPoint);
        track.setTimeEdit(timeEdit);
    }

    public static boolean hasAudio(AudioTrack track) {
        return !isEmpty(track);
    }

    /**
     * Whether the clips of the project all have their files.
     */
    public static boolean isReady(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null) {
            return false;
        }
        for (Node node : group.getChildNodes()) {
            if (((VideoTrack) node).getPath() == null) {
                return false;
            }
        }
        return true;
    }

    public static TrackMetadata1 getTrackMetadata(AudioTrack track) {
        Object metadata = track == null ? null : track.getMetadata();
        return metadata instanceof TrackMetadata1 ? (TrackMetadata1) metadata : new TrackMetadata1();
    }

    /**
     * The length of the music that plays, in ms.
     */
    public static int getTrackDurationMillis(AudioTrack track) {
        TimeEdit timeEdit = track.getTimeEdit();
        if (timeEdit instanceof TimeRangeTimeEdit) {
            TimeRangeTimeEdit range = (TimeRangeTimeEdit) timeEdit;
            return Math.round((range.getRangeEnd() - range.getRangeStart()) * 1000);
        }
        return Math.round(getTrackMetadata(track).duration * 1000);
    }

    public static long getDuration(AudioTrack track) {
        return track == null ? 0 : getTrackDurationMillis(track);
    }

    /**
     * Where the music starts playing, in ms of the music.
     */
    public static int getStartPos(AudioTrack track) {
        TimeEdit timeEdit = track == null ? null : track.getTimeEdit();
        return timeEdit instanceof TimeRangeTimeEdit ? Math.round(((TimeRangeTimeEdit) timeEdit).getRangeStart() * 1000) : 0;
    }

    public static int getEndPos(AudioTrack track) {
        TimeEdit timeEdit = track == null ? null : track.getTimeEdit();
        return timeEdit instanceof TimeRangeTimeEdit ? Math.round(((TimeRangeTimeEdit) timeEdit).getRangeEnd() * 1000) : 0;
    }

    public static int getScrollPos(AudioTrack track) {
        String pos = getExtra(track, K_SCROLL_POS);
        return pos == null ? 0 : (int) Long.parseLong(pos);
    }

    public static void setScrollPos(AudioTrack track, long scroll) {
        putExtra(track, K_SCROLL_POS, String.valueOf(scroll));
    }

    public static TrackGroup getEffectTrackGroup(Project project) {
        return (TrackGroup) findTrackByName(project.getDocument(), K_EFFECT_GROUP);
    }

    /**
     * The effects become group; the group they replace is kept for undo.
     */
    public static void setEffectTrackGroup(Project project, TrackGroup group) {
        TrackGroup old = getEffectTrackGroup(project);
        ArrayDeque<TrackGroup> history = EFFECT_HISTORY.get(project.getDocument());
        if (history == null) {
            history = new ArrayDeque<>();
            EFFECT_HISTORY.put(project.getDocument(), history);
        }
        history.addLast(old == null ? project.getDocument().createNode(TrackGroup.class) : (TrackGroup) old.cloneNode(true));
        replaceNamedGroup(project, K_EFFECT_GROUP, group);
    }

    /**
     * The effect being drawn while the finger is down; null removes it.
     */
    public static void setEffectOverlayGroup(Project project, TrackGroup group) {
        replaceNamedGroup(project, K_EFFECT_OVERLAY_GROUP, group);
    }

    /**
     * Takes back the last change of the effects.
     */
    public static void undo(Project project) {
        ArrayDeque<TrackGroup> history = EFFECT_HISTORY.get(project.getDocument());
        if (history == null || history.isEmpty()) {
            return;
        }
        TrackGroup previous = history.removeLast();
        replaceNamedGroup(project, K_EFFECT_GROUP, previous.hasChildNodes() ? previous : null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Track> T[] toArray(TrackGroup group, T[] array) {
        List<T> list = new ArrayList<>();
        for (Node node : group.getChildNodes()) {
            list.add((T) node);
        }
        return list.toArray(array);
    }

    // --- the clips, the filter and the export of the project

    private static final String K_FILTER_INDEX = "filterIndex";
    private static final String K_FILTER_DIR = "filterDir";
    private static final String K_MUSIC_DISABLED = "musicDisabled";
    private static final String K_VIDEO_TAGS = "videoTags";
    private static final String K_SOURCE_INFO = "sourceInfo";

    /**
     * True when no clip of the project has a file.
     */
    public static boolean hasNoVideo(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group != null) {
            for (Node node : group.getChildNodes()) {
                if (((VideoTrack) node).getPath() != null) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void setVideoSize(Project project, int width, int height) {
        project.getDocument().setCanvasSize(width, height);
    }

    public static void setResolution(Project project, int width, int height) {
        project.getDocument().setCanvasSize(width, height);
    }

    public static void setRatioType(Project project, int ratioType) {
        setAspectRatio(project, ratioType);
    }

    /**
     * A clip of the whole file appended to the project, starting at startTime (s) of the timeline.
     */
    public static VideoTrack addVideoTrack(Project project, String path, float startTime) {
        TrackGroup group = obtainVideoTrackGroup(project);
        VideoTrack track = project.getDocument().createNode(VideoTrack.class);
        track.setPath(path);
        track.setStartTime(startTime);
        track.setInPoint(startTime);
        track.setOutPoint(startTime + MediaUtil.getVideoDuration(path) / 1000f);
        group.appendChild(track);
        flush(project);
        return track;
    }

    /**
     * The project's only clip becomes the file.
     */
    public static void setVideoSource(Project project, String path, float startTime) {
        removeAllChildren(obtainVideoTrackGroup(project));
        addVideoTrack(project, path, startTime);
    }

    public static boolean isMusicDisabled(Project project) {
        return "true".equals(getExtra(project.getDocument().getDocumentElement(), K_MUSIC_DISABLED));
    }

    /**
     * The tags the project's template marks on its timeline, or null.
     */
    public static ArrayList<VideoTagInfo> getVideoTags(Project project) {
        String json = getExtra(project.getDocument().getDocumentElement(), K_VIDEO_TAGS);
        return json == null ? null : new ArrayList<>(JSON.parseArray(json, VideoTagInfo.class));
    }

    public static FilterTrack getFilterTrack(Project project) {
        return findFilterTrack(project.getDocument(), com.taobao.tixel.dom.nle.Track.SHARD_MASK_ALL);
    }

    /**
     * The filter of the project becomes the given one; a filter without files removes it.
     */
    public static void setFilter(Project project, FilterRes1 filter) {
        FilterTrack track = getFilterTrack(project);
        File dir = filter == null ? null : (filter.dir != null ? filter.dir : filter.dirPath != null ? new File(filter.dirPath) : null);
        if (dir == null) {
            if (track != null) {
                track.getParentNode().removeChild(track);
            }
            return;
        }
        if (track == null) {
            track = project.getDocument().createNode(FilterTrack.class);
            project.getDocument().getDocumentElement().appendChild(track);
        }
        track.setName(filter.name);
        track.setContentDir(dir);
        track.setWeight(1);
        putExtra(track, K_MATERIAL_ID, filter.name);
        putExtra(track, K_FILTER_INDEX, String.valueOf(filter.filterIndex));
        putExtra(track, K_FILTER_DIR, dir.getPath());
    }

    /**
     * The position of the project's filter in the filter list, 0 (none) when it has none.
     */
    public static int getFilterIndex(Project project) {
        String index = getExtra(getFilterTrack(project), K_FILTER_INDEX);
        return index == null ? 0 : Integer.parseInt(index);
    }

    /**
     * The id of the music or filter a track was made from, or null.
     */
    public static String getMaterialId(Track track) {
        return getExtra(track, K_MATERIAL_ID);
    }

    public static Track findElementByName(Document document, String name) {
        return findTrackByName(document, name);
    }

    /**
     * The first child of element of the type, or null.
     */
    public static <T extends Node> T getFirstChildByType(Element element, Class<T> type) {
        for (Node child : element.getChildNodes()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    /**
     * The file of the project's first clip.
     */
    public static String getVideoPath(Project project) {
        VideoTrack track = findVideoTrack(project.getDocument());
        return track == null ? null : track.getPath();
    }

    /**
     * Whether the clips have to be composed into a new file: more than one clip, a trimmed clip,
     * or anything laid over them.
     */
    public static boolean isMergeRequired(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null || group.getChildNodes().getLength() != 1) {
            return true;
        }
        VideoTrack clip = (VideoTrack) group.getFirstChild();
        if (clip.getInPoint() > clip.getStartTime() || getSpeed(project) != 1 || group.isMute()
                || Math.round((clip.getOutPoint() - clip.getStartTime()) * 1000) < MediaUtil.getVideoDuration(clip.getPath())) {
            return true;
        }
        TrackGroup root = project.getDocument().getDocumentElement();
        for (Node node : root.getChildNodes()) {
            if (node != group && (!(node instanceof TrackGroup) || ((TrackGroup) node).hasChildNodes())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The recorded file can be handed on as it is when the legacy export is on and nothing has to
     * be composed.
     */
    public static boolean shouldSkipExport(Project project, boolean legacyExportEnabled) {
        return legacyExportEnabled && !isMergeRequired(project);
    }

    /**
     * The recorded file can be published as it is when nothing has to be composed and no publish
     * quality is asked for (0).
     */
    public static boolean canSkipExport(Project project, long publishQuality) {
        return publishQuality == 0 && !isMergeRequired(project);
    }

    /**
     * An export outside the project's own directory (a draft keeps one) is a temporary file.
     */
    public static boolean shouldDeleteLocalFile(Project project) {
        return !project.hasProjectDir();
    }

    private static File getOutputDir(Context context, Project project) {
        File dir = project.hasProjectDir() ? project.getProjectDir() : new File(context.getCacheDir(), "taopai");
        dir.mkdirs();
        return dir;
    }

    /**
     * Where the export of the project is written.
     */
    public static File getExportFile(Context context, Project project) {
        return new File(getOutputDir(context, project), "export_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Where the cover of the project is written; unique gives a new name each time.
     */
    public static File getCoverFile(Context context, Project project, boolean unique) {
        return new File(getOutputDir(context, project), unique ? "cover_" + System.currentTimeMillis() + ".jpg" : "cover.jpg");
    }

    /**
     * What the project was imported from, or null for a recorded project.
     */
    public static String getSourceInfo(Project project) {
        return getExtra(project.getDocument().getDocumentElement(), K_SOURCE_INFO);
    }

    /**
     * True while the project has neither clips nor music.
     */
    public static boolean isEmpty(Project project) {
        return hasNoVideo(project) && getAudioTrack(project) == null;
    }

    // --- what the tracking of the media pages reads from a project

    public static AudioTrack getMusic(Project project) {
        return getAudioTrack(project);
    }

    /**
     * The id and name of the music.
     */
    public static MusicInfo getMusicInfo(AudioTrack track) {
        return toMusicInfo(track);
    }

    /**
     * Where the music starts playing, in ms of the music.
     */
    public static float getStartTimeMs(AudioTrack track) {
        return getStartPos(track);
    }

    public static String getFilterName(Project project) {
        FilterTrack track = getFilterTrack(project);
        return track == null ? null : track.getName();
    }

    /**
     * The filter of the project as the filter list knows it, or null.
     */
    public static FilterRes1 getFilterRes(Project project) {
        FilterTrack track = getFilterTrack(project);
        if (track == null) {
            return null;
        }
        FilterRes1 res = new FilterRes1();
        res.name = track.getName();
        res.dirPath = getExtra(track, K_FILTER_DIR);
        res.dir = res.dirPath == null ? null : new File(res.dirPath);
        res.filterIndex = getFilterIndex(project);
        return res;
    }

    public static StickerTrack getStickerTrack(Project project) {
        return findStickerTrack(project, com.taobao.tixel.dom.nle.Track.SHARD_MASK_ALL);
    }

    /**
     * The id and name of the sticker.
     */
    public static TrackMetadata1 getSticker(StickerTrack track) {
        Object metadata = track.getMetadata();
        return metadata instanceof TrackMetadata1 ? (TrackMetadata1) metadata : new TrackMetadata1();
    }

    /**
     * The id and name of the face shaping, or null when the project has none.
     */
    public static TrackMetadata1 getFace(Project project) {
        FaceShaperTrack track = findDescendantTrack(project.getDocument().getDocumentElement(), FaceShaperTrack.class);
        Object metadata = track == null ? null : track.getMetadata();
        return metadata instanceof TrackMetadata1 ? (TrackMetadata1) metadata : null;
    }

    /**
     * The speed as a step from normal: 1/3 gives -2, 1/2 -1, 1 0, 2 1, 3 2.
     */
    public static int getSpeedLevel(Project project) {
        float speed = getSpeed(project);
        return speed < 1 ? -(Math.round(1 / speed) - 1) : Math.round(speed) - 1;
    }

    public static String getTemplateId(Project project) {
        return getExtra(project.getDocument().getDocumentElement(), K_TEMPLATE_ID);
    }

    public static boolean isTemplate(Project project) {
        return getTemplateId(project) != null;
    }

    /**
     * Whether a range was cut out of the clips.
     */
    public static boolean hasCut(Project project) {
        return "true".equals(getExtra(project.getDocument().getDocumentElement(), K_HAS_CUT));
    }

    /**
     * The effect being drawn while the finger is down, or null.
     */
    public static TrackGroup getVirtualEffectTrackGroup(Project project) {
        return (TrackGroup) findTrackByName(project.getDocument(), K_EFFECT_OVERLAY_GROUP);
    }

    private static final String K_CLIP_INDEX = "clipIndex";

    /**
     * The index the clip had in the recorder's list when it was added (or last numbered); its
     * place in the group when it has none.
     */
    public static int getClipIndex(Track track) {
        Map<String, String> extras = track.getExtras();
        String value = extras == null ? null : extras.get(K_CLIP_INDEX);
        if (value != null) {
            return Integer.parseInt(value);
        }
        Node parent = track.getParentNode();
        NodeList nodes = parent == null ? null : parent.getChildNodes();
        for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
            if (nodes.item(i) == track) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Numbers the clip tracks by their place in the group.
     */
    public static void renumberClips(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group == null) {
            return;
        }
        for (int i = 0; i < group.getChildNodes().getLength(); i++) {
            Track track = (Track) group.getChildNodes().item(i);
            Map<String, String> extras = track.getExtras();
            if (extras == null) {
                extras = new HashMap<>();
                track.setExtras(extras);
            }
            extras.put(K_CLIP_INDEX, String.valueOf(i));
        }
    }

    // --- the recorder: clips, music, beauty and tags of a recording project

    private static final String K_SEGMENT_INDEX = "segmentIndex";
    private static final String K_RECORD_TAG = "recordTagInfo";
    private static final String K_BEAUTY_ENABLED = "beautyEnabled";
    private static final String K_SHAPE_ENABLED = "shapeEnabled";

    /**
     * A new file in the project folder for the next recorded clip.
     */
    public static File getRecordOutputFile(Project project) {
        File dir = project.getProjectDir();
        dir.mkdirs();
        return new File(dir, "clip_" + System.currentTimeMillis() + ".mp4");
    }

    public static AudioTrack getMusicTrack(Project project) {
        return getAudioTrack(project);
    }

    public static boolean hasMusicInfo(AudioTrack track) {
        return track != null && track.getPath() != null;
    }

    public static boolean hasMusic(Project project) {
        return hasMusicInfo(getMusicTrack(project));
    }

    /**
     * The music as the music pages describe it: id, name, file and the part that plays; null for
     * no track.
     */
    public static MusicInfo toMusicInfo(AudioTrack track) {
        if (track == null) {
            return null;
        }
        TrackMetadata1 metadata = getTrackMetadata(track);
        MusicInfo info = new MusicInfo();
        info.musicId = metadata.tid;
        info.name = metadata.name != null ? metadata.name : track.getName();
        info.filePath = track.getPath();
        info.duration = Math.round(metadata.duration * 1000);
        TimeEdit timeEdit = track.getTimeEdit();
        if (timeEdit instanceof TimeRangeTimeEdit) {
            info.musicAttr = new MusicInfo.MusicAttr();
            info.musicAttr.in = getStartPos(track);
            info.musicAttr.out = getEndPos(track);
            info.musicAttr.scroll = getScrollPos(track);
        }
        return info;
    }

    public static void setMusicInfo(Project project, MusicInfo musicInfo) {
        setMusic(project, musicInfo);
    }

    /**
     * The music, playing from start to end (seconds of the music); the scroll position (seconds)
     * is not stored again: setMusic keeps musicInfo's.
     */
    public static void setMusicWithRange(Project project, MusicInfo musicInfo, float start, float end, float scroll) {
        setMusic(project, musicInfo);
        AudioTrack track = getMusicTrack(project);
        if (track != null) {
            setTimeRange(track, start, end);
        }
    }

    /**
     * The given track becomes the project's music; null removes the music.
     */
    public static void setAudioTrack(Project project, AudioTrack track) {
        AudioTrack old = getMusicTrack(project);
        if (old != null) {
            old.getParentNode().removeChild(old);
        }
        if (track != null) {
            project.getDocument().getDocumentElement().appendChild(project.getDocument().adoptNode(track));
        }
    }

    /**
     * A downloaded music file becomes the music, playing from offset (ms of the music).
     */
    public static void setMusicFile(Project project, String path, long offset, String name) {
        MusicInfo info = new MusicInfo();
        info.filePath = path;
        info.name = name;
        setMusic(project, info);
        AudioTrack track = getMusicTrack(project);
        DefaultTimeRangeTimeEdit timeEdit = new DefaultTimeRangeTimeEdit();
        timeEdit.setRangeStart(offset / 1000f);
        // The end stays open when the file's length can't be read (0), as a 0 end would drop offset.
        long duration = MediaUtil.getVideoDuration(path);
        timeEdit.setRangeEnd(duration > 0 ? duration / 1000f : Float.POSITIVE_INFINITY);
        track.setTimeEdit(timeEdit);
    }

    public static void clearVideoTracks(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group != null) {
            removeAllChildren(group);
        }
    }

    public static VideoTrack createVideoTrack(Project project) {
        return project.getDocument().createNode(VideoTrack.class);
    }

    public static void setVideoPath(VideoTrack track, String path) {
        track.setPath(path);
    }

    public static void addVideoTrack(Project project, VideoTrack track) {
        obtainVideoTrackGroup(project).appendChild(track);
    }

    /**
     * The template segment the clip was recorded for.
     */
    public static void setSegmentIndex(VideoTrack track, int index) {
        putExtra(track, K_SEGMENT_INDEX, String.valueOf(index));
    }

    public static int getVideoTrackCount(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        return group == null ? 0 : group.getChildNodes().getLength();
    }

    public static void removeVideoTrack(Project project, int index) {
        removeClip(project, index);
    }

    private static final java.util.concurrent.atomic.AtomicInteger NEXT_TRACK_ID =
            new java.util.concurrent.atomic.AtomicInteger(1);

    /**
     * The track's id; a track without one (0) gets the next free id of this run first.
     */
    public static int getTrackId(VideoTrack track) {
        com.taobao.tixel.dom.nle.impl.AbstractTrack t = (com.taobao.tixel.dom.nle.impl.AbstractTrack) track;
        if (t.getId() == 0) {
            t.initialize(NEXT_TRACK_ID.getAndIncrement());
        }
        return t.getId();
    }

    /**
     * The sticker of the recording: the unpacked file with its id and name; a null file removes it.
     */
    public static void addMediaFile(Project project, File file, String id, String name) {
        StickerTrack track = getStickerTrack(project);
        if (file == null) {
            if (track != null) {
                track.getParentNode().removeChild(track);
            }
            return;
        }
        if (track == null) {
            track = project.getDocument().createNode(StickerTrack.class);
            project.getDocument().getDocumentElement().appendChild(track);
        }
        track.setPath(file);
        track.setName(name);
        TrackMetadata1 metadata = new TrackMetadata1();
        metadata.tid = id;
        metadata.name = name;
        track.setMetadata(metadata);
    }

    private static <T extends com.taobao.tixel.dom.v1.Track> T obtainTrack(Project project, Class<T> type) {
        T track = findDescendantTrack(project.getDocument().getDocumentElement(), type);
        if (track == null) {
            track = project.getDocument().createNode(type);
            project.getDocument().getDocumentElement().appendChild(track);
        }
        return track;
    }

    /**
     * Smoothing (0 to 100) goes to attribute 0 of the skin beautifier, skin tone to attribute 1,
     * both as 0 to 1.
     */
    public static void setBeautyData(Project project, BeautyData beautyData) {
        com.taobao.tixel.dom.v1.SkinBeautifierTrack track =
                obtainTrack(project, com.taobao.tixel.dom.v1.SkinBeautifierTrack.class);
        boolean enabled = beautyData.isEnabled && !"false".equals(getExtra(project.getDocument().getDocumentElement(), K_BEAUTY_ENABLED));
        track.setAttribute(0, enabled ? beautyData.skinBeauty / 100f : 0);
        track.setAttribute(1, enabled ? beautyData.skinType / 100f : 0);
    }

    /**
     * Each shape type's strength (0 to 100) goes to the face shaper attribute of the same number,
     * as 0 to 1.
     */
    public static void setShapeData(Project project, ShapeData shapeData) {
        FaceShaperTrack track = obtainTrack(project, FaceShaperTrack.class);
        boolean enabled = shapeData.isEnabled && !"false".equals(getExtra(project.getDocument().getDocumentElement(), K_SHAPE_ENABLED));
        for (int i = 0; i < ShapeData.TYPE_COUNT; i++) {
            track.setAttribute(i, enabled ? shapeData.getAMValueByIndex(i) / 100f : 0);
        }
    }

    public static void setBeautyEnabled(Project project, boolean enabled) {
        ensureExtras(project.getDocument()).put(K_BEAUTY_ENABLED, String.valueOf(enabled));
        if (!enabled) {
            com.taobao.tixel.dom.v1.SkinBeautifierTrack track = findDescendantTrack(
                    project.getDocument().getDocumentElement(), com.taobao.tixel.dom.v1.SkinBeautifierTrack.class);
            if (track != null) {
                track.setAttribute(0, 0);
                track.setAttribute(1, 0);
            }
        }
    }

    public static void setShapeEnabled(Project project, boolean enabled) {
        ensureExtras(project.getDocument()).put(K_SHAPE_ENABLED, String.valueOf(enabled));
        if (!enabled) {
            FaceShaperTrack track = findDescendantTrack(project.getDocument().getDocumentElement(), FaceShaperTrack.class);
            if (track != null) {
                for (int i = 0; i < ShapeData.TYPE_COUNT; i++) {
                    track.setAttribute(i, 0);
                }
            }
        }
    }

    /**
     * The face template chosen, kept as the face shaper's metadata.
     */
    public static void setFaceInfo(Project project, SimpleFaceInfo faceInfo) {
        FaceShaperTrack track = obtainTrack(project, FaceShaperTrack.class);
        TrackMetadata1 metadata = new TrackMetadata1();
        metadata.tid = faceInfo.templateID;
        metadata.name = faceInfo.name;
        track.setMetadata(metadata);
    }

    /**
     * Speed steps as getSpeedLevel counts them: -2 plays at 1/3, -1 at 1/2, 0 at 1, 1 at 2, 2 at 3.
     */
    public static void setSpeedLevel(Project project, int level) {
        setSpeed(project, level < 0 ? 1f / (1 - level) : 1 + level);
    }

    /**
     * A project's state before anything was recorded: an empty root track.
     */
    public static TrackGroup getInitialState(Project project) {
        return project.getDocument().createNode(TrackGroup.class);
    }

    public static void restoreState(Project project, TrackGroup state) {
        project.setRootTrack(state);
    }

    public static com.taobao.taopai.business.request.recordtag.TagInfo getTag(Project project) {
        String json = getExtra(project.getDocument().getDocumentElement(), K_RECORD_TAG);
        return json == null ? null : JSON.parseObject(json, com.taobao.taopai.business.request.recordtag.TagInfo.class);
    }

    public static void setTag(Project project, com.taobao.taopai.business.request.recordtag.TagInfo tag) {
        if (tag == null) {
            ensureExtras(project.getDocument()).remove(K_RECORD_TAG);
        } else {
            ensureExtras(project.getDocument()).put(K_RECORD_TAG, JSON.toJSONString(tag));
        }
    }

    public static boolean isTagSelected(Project project, com.taobao.taopai.business.request.recordtag.TagInfo tag) {
        com.taobao.taopai.business.request.recordtag.TagInfo current = getTag(project);
        return current != null && tag != null && current.tag != null && current.tag.equals(tag.tag);
    }

    /**
     * The first child track of parent with this name, or null.
     */
    public static Node findChildByName(TrackGroup parent, String name) {
        for (Node child : parent.getChildNodes()) {
            if (child instanceof Track && name.equals(((Track) child).getName())) {
                return child;
            }
        }
        return null;
    }

    // --- templates: their documents and the music they name

    private static final String K_RESOURCE_TYPE = "resourceType";

    public static TixelDocument newDocument() {
        return new com.taobao.tixel.dom.nle.impl.DefaultTixelDocument(null);
    }

    /**
     * The music material a template names: its id and type on the content server.
     */
    public static void setAudioResource(AudioTrack track, String id, int type) {
        putExtra(track, K_MATERIAL_ID, id);
        putExtra(track, K_RESOURCE_TYPE, String.valueOf(type));
    }

    public static String getAudioResourceId(Track track) {
        return getExtra(track, K_MATERIAL_ID);
    }

    public static int getAudioResourceType(AudioTrack track) {
        String type = getExtra(track, K_RESOURCE_TYPE);
        return type == null ? 0 : Integer.parseInt(type);
    }

    public static void setAudioPath(AudioTrack track, String path) {
        track.setPath(path);
    }

    private static final String K_TEMPLATE_ANIMATIONS = "template_animations";

    /**
     * The project plays the template's slots one after another (paths as the slots hold them), at
     * the first slot's size, with the tags of the slots and the template's animations over them.
     */
    public static void setUpVideoPreview(Project project, String[] paths, int width, int height,
                                         ArrayList<VideoTagInfo> tags, TrackGroup animations) {
        prepareClip(project);
        for (int i = 0; i < paths.length; i++) {
            addClip(project, i, paths[i], 1);
        }
        setVideoSize(project, width, height);
        if (tags == null) {
            ensureExtras(project.getDocument()).remove(K_VIDEO_TAGS);
        } else {
            ensureExtras(project.getDocument()).put(K_VIDEO_TAGS, JSON.toJSONString(tags));
        }
        TrackGroup root = project.getDocument().getDocumentElement();
        Track old = findTrackByName(project.getDocument(), K_TEMPLATE_ANIMATIONS);
        if (old != null) {
            old.getParentNode().removeChild(old);
        }
        if (animations != null) {
            TrackGroup group = project.getDocument().adoptNode(animations);
            group.setName(K_TEMPLATE_ANIMATIONS);
            root.appendChild(group);
        }
    }

    /**
     * The cut page works on the clip of this template slot.
     */
    public static void setUpCutSlice(Project project, com.taobao.taopai.business.template.ParameterizedVideo slot) {
        prepareClip(project);
        setSourceVideoPath(project, slot.getPath());
    }

    public static void updateVideoFilter(Project project, FilterRes1 filter) {
        setFilter(project, filter);
    }

    /**
     * A clip track of the file at path, playing from startTime (seconds of the file).
     */
    public static VideoTrack createVideoTrack(Project project, String path, float startTime) {
        VideoTrack track = project.getDocument().createNode(VideoTrack.class);
        track.setPath(path);
        track.setStartTime(startTime);
        return track;
    }

    private static final String K_IMAGE_PATH = "imagePath";

    /**
     * A new recording starts from an empty project.
     */
    public static void initProject(Project project) {
        reset(project);
    }

    public static void prepareClips(Project project) {
        prepareClip(project);
    }

    public static void setClip(Project project, int index, String path, long durationUs) {
        setClipOutput(project, index, path, durationUs);
    }

    /**
     * The photo taken, for the image pages.
     */
    public static void setImagePath(Project project, String path) {
        ensureExtras(project.getDocument()).put(K_IMAGE_PATH, path);
    }

    // --- the editors of the container: video cuts, audio, effects and decorations

    /**
     * Where the clip at index starts on the timeline of the group, in ms; -1 when there is none.
     */
    private static long getClipStartMillis(TrackGroup group, int index) {
        if (group == null || index < 0 || index >= group.getChildNodes().getLength()) {
            return -1;
        }
        float time = 0;
        for (int i = 0; i < index; i++) {
            Track clip = (Track) group.getChildNodes().item(i);
            time += Math.max(0, clip.getOutPoint() - clip.getInPoint());
        }
        return Math.round(time * 1000);
    }

    /**
     * Cuts the clip at trackIndex from time (ms into the clip) to its end.
     */
    public static void cutTrackFrom(Project project, TrackGroup group, int trackIndex, long time) {
        long start = getClipStartMillis(group, trackIndex);
        if (start < 0) {
            return;
        }
        Track clip = (Track) group.getChildNodes().item(trackIndex);
        clip.setInPoint(clip.getInPoint() + time / 1000f);
        ensureExtras(project.getDocument()).put(K_HAS_CUT, "true");
        project.getDocument().setDuration(layEndToEnd(group));
    }

    /**
     * Cuts [begin, end) (ms into the clip) out of the clip at trackIndex.
     */
    public static void cutTrackRange(TixelDocument document, TrackGroup group, int trackIndex, long begin, long end) {
        long start = getClipStartMillis(group, trackIndex);
        if (start >= 0) {
            Track clip = (Track) group.getChildNodes().item(trackIndex);
            Track tail = (Track) clip.cloneNode(true);
            tail.setInPoint(clip.getInPoint() + end / 1000f);
            clip.setOutPoint(clip.getInPoint() + begin / 1000f);
            if (tail.getInPoint() < tail.getOutPoint()) {
                Node next = trackIndex + 1 < group.getChildNodes().getLength() ? group.getChildNodes().item(trackIndex + 1) : null;
                if (next == null) {
                    group.appendChild(tail);
                } else {
                    group.insertBefore(tail, next);
                }
            }
            if (clip.getOutPoint() <= clip.getInPoint()) {
                group.removeChild(clip);
            }
            ensureExtras(document).put(K_HAS_CUT, "true");
            document.setDuration(layEndToEnd(group));
        }
    }

    /**
     * The volume of the clips' own sound (1 when there are no clips).
     */
    public static float getPrimaryAudioVolume(Project project) {
        TrackGroup group = getVideoTrackGroup(project);
        return group == null ? 1 : group.getVolume();
    }

    public static void setPrimaryAudioVolume(Project project, float volume) {
        TrackGroup group = getVideoTrackGroup(project);
        if (group != null) {
            group.setVolume(volume);
        }
    }

    /**
     * True when nothing is heard: no music, and the clips are muted or absent.
     */
    public static boolean isAudioEmpty(Project project) {
        return !hasMusic(project) && (isMuted(project) || getVideoTrackCount(project) == 0);
    }

    /**
     * The beauty strengths (0 to 100) the project's skin beautifier holds, or null when it has none.
     */
    public static BeautyData getBeautyData(Project project) {
        com.taobao.tixel.dom.v1.SkinBeautifierTrack track = findDescendantTrack(
                project.getDocument().getDocumentElement(), com.taobao.tixel.dom.v1.SkinBeautifierTrack.class);
        if (track == null) {
            return null;
        }
        BeautyData beautyData = new BeautyData();
        beautyData.skinBeauty = track.getAttribute(0) * 100;
        beautyData.skinType = track.getAttribute(1) * 100;
        return beautyData;
    }

    /**
     * The shape strengths (0 to 100) the project's face shaper holds, or null when it has none.
     */
    public static ShapeData getShapeData(Project project) {
        FaceShaperTrack track = findDescendantTrack(project.getDocument().getDocumentElement(), FaceShaperTrack.class);
        if (track == null) {
            return null;
        }
        ShapeData shapeData = new ShapeData();
        for (int i = 0; i < ShapeData.TYPE_COUNT; i++) {
            shapeData.setAMValueByIndex(track.getAttribute(i) * 100, i);
        }
        return shapeData;
    }

    public static boolean isBeautyEnabled(Project project) {
        return !"false".equals(getExtra(project.getDocument().getDocumentElement(), K_BEAUTY_ENABLED));
    }

    public static boolean isShapeEnabled(Project project) {
        return !"false".equals(getExtra(project.getDocument().getDocumentElement(), K_SHAPE_ENABLED));
    }

    private static final String K_IMAGE_GROUP = "image_group";

    /**
     * The group of the project's image decorations (made empty on first use).
     */
    public static TrackGroup getImageTrackGroup(Project project) {
        return obtainNamedGroup(project, K_IMAGE_GROUP);
    }

    public static void addImageTrack(Project project, ImageTrack track) {
        TrackGroup group = getImageTrackGroup(project);
        if (track.getParentNode() != group) {
            group.appendChild(track);
        }
    }

    public static void removeImageTrack(Project project, ImageTrack track) {
        if (track != null && track.getParentNode() != null) {
            track.getParentNode().removeChild(track);
        }
    }

    public static void clearImageTracks(Project project) {
        replaceNamedGroup(project, K_IMAGE_GROUP, null);
    }

    public static void clearTextTracks(Project project) {
        replaceNamedGroup(project, K_TEXT_GROUP, null);
    }

    /**
     * The children of parent of the given type give way to track (none stays when track is null).
     */
    public static <T extends com.taobao.tixel.dom.v1.Track> void replaceTrack(TrackGroup parent, Class<T> type, T track) {
        List<Node> removed = new ArrayList<>();
        for (Node node : parent.getChildNodes()) {
            if (type.isInstance(node)) {
                removed.add(node);
            }
        }
        for (Node node : removed) {
            parent.removeChild(node);
        }
        if (track != null) {
            parent.appendChild(track);
        }
    }

    private static final String K_IMPORTED_SEGMENT = "importedSegment";

    /**
     * Whether the clips of the project were imported for a template segment.
     */
    public static void setImportedSegment(Project project, boolean imported) {
        ensureExtras(project.getDocument()).put(K_IMPORTED_SEGMENT, String.valueOf(imported));
    }

    /**
     * The clips of the project become the given recorded clips, in order.
     */
    public static void setClipList(Project project, List<TPVideoBean> clips) {
        prepareClip(project);
        for (int i = 0; i < clips.size(); i++) {
            TPVideoBean clip = clips.get(i);
            addClip(project, i, clip.videoPath, clip.getSpeed());
            setClipOutput(project, i, clip.videoPath, clip.getDurationUs());
        }
    }
}
