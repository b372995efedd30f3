package com.taobao.taopai.business.project;

import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.tixel.dom.Node;
import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.project.json.PublishOptions1;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.util.ArrayList;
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
     * The clip at index (clips before it are added empty): its file and its length in µs.
     */
    public static void setClipOutput(Project project, int index, String path, long durationUs) {
        TrackGroup group = obtainVideoTrackGroup(project);
        while (group.getChildNodes().getLength() <= index) {
            group.appendChild(project.getDocument().createNode(VideoTrack.class));
        }
        VideoTrack track = (VideoTrack) group.getChildNodes().item(index);
        track.setPath(path);
        track.setInPoint(0);
        track.setOutPoint(durationUs / 1000000f);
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
}
