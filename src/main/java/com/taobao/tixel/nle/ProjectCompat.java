/*
 * Locates tracks in a project's tixel document tree by class, shard mask or name, and adapts the
 * results for callers that hold a project rather than raw nodes. Three recursive depth-first
 * searches do the work. findDescendantTrack returns the first node of a given class anywhere below
 * a node. findTrackByMask only enters tracks whose shard mask shares a bit with the requested
 * mask. findNamedTrack compares names through track children. The public helpers start these
 * searches at the document element and then post-process the hit, for instance by dropping audio
 * tracks with no path, returning the hit's parent group, or cloning that group.
 */
package com.taobao.tixel.nle;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeIterators;
import com.taobao.tixel.dom.NodeList;
import com.taobao.tixel.dom.nle.impl.DefaultDrawingTrack;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.EditableMaterialTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.TextTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.VideoTrack;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ProjectCompat {
    /**
     * Returns the first VideoTrack found in a depth-first, pre-order walk below the document
     * element, or null when there is none.
     */
    public static VideoTrack findVideoTrack(Document document) {
        VideoTrack found = findDescendantTrack(document.getDocumentElement(), VideoTrack.class);
        if (null != found) {
            return found;
        } else {
            return null;
        }
    }

    /**
     * The project must be a DefaultProject, because it is cast without a check; the Single comes
     * straight from that project's snapshot video track.
     */
    public static Single<VideoTrack> observeSnapshotVideoTrack(Project project) {
        DefaultProject defaultProject = (DefaultProject) project;
        return defaultProject.getSnapshotVideoTrack();
    }

    /**
     * Searches by shard mask and treats a matching track whose path is null or empty the same as
     * no match, so callers get null in both cases.
     */
    @Nullable
    public static AudioTrack findAudioTrack(Project project, int type) {
        AudioTrack audioTrack = findTrackByMask(project.getDocument().getDocumentElement(), AudioTrack.class, type);
        if (isEmptyAudioTrack(audioTrack)) {
            audioTrack = null;
        }
        return audioTrack;
    }

    private static boolean isEmptyAudioTrack(@Nullable AudioTrack audioTrack) {
        return audioTrack == null || TextUtils.isEmpty(audioTrack.getPath());
    }

    /**
     * A track counts as muted if its own flag is set or if any enclosing TrackGroup is muted. The
     * upward walk ends at the first ancestor that is not a TrackGroup, including a null parent,
     * since instanceof fails on null.
     */
    public static boolean isVideoTrackMuted(VideoTrack videoTrack) {
        if (videoTrack.isMute()) {
            return true;
        }
        for (Node parent = videoTrack.getParentNode(); ; parent = parent.getParentNode()) {
            if (!(parent instanceof TrackGroup)) {
                break;
            }
            if (((TrackGroup) parent).isMute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first FilterTrack reached through tracks whose shard mask overlaps type, or
     * null.
     */
    @Nullable
    public static FilterTrack findFilterTrack(TixelDocument document, int type) {
        return findTrackByMask(document.getDocumentElement(), FilterTrack.class, type);
    }

    /**
     * Keeps every ImageTrack yielded by the iterator whose shard mask shares a bit with type, in
     * iteration order; with no match the result is an empty array rather than null.
     */
    public static ImageTrack[] findImageTracks(Project project, int type) {
        // collect every matching image track, not just the first one
        List<ImageTrack> tracks = new ArrayList<>();
        Iterator iterator = NodeIterators.iterate(project.getDocument().getDocumentElement());
        while (iterator.hasNext()) {
            Node child = (Node) iterator.next();
            if (child instanceof ImageTrack) {
                ImageTrack imageTrack = (ImageTrack) child;
                // Example: a shard mask of 0b0110 with type 0b0100 gives 0b0100, so the track is
                // kept; with type 0b0001 it gives 0 and the track is skipped.
                if ((imageTrack.getShardMask() & type) != 0) {
                    tracks.add(imageTrack);
                }
            }
        }
        return tracks.toArray(new ImageTrack[0]);
    }

    public static StickerTrack findStickerTrack(Project project, int type) {
        return findTrackByMask(project.getDocument().getDocumentElement(), StickerTrack.class, type);
    }

    /**
     * Uses the first TextTrack only to find its parent group, then returns all children of that
     * group; returns null when the document has no TextTrack.
     */
    @Nullable
    public static TextTrack[] findTextTracks(TixelDocument document) {
        Track track = findDescendantTrack(document.getDocumentElement(), TextTrack.class);
        if (track == null) {
            return null;
        }
        // Every child of that group has to be a TextTrack, because the array built by
        // copyChildTracks keeps TextTrack as its element type.
        return copyChildTracks((TrackGroup) track.getParentNode(), new TextTrack[0]);
    }

    private static <T extends Track> T[] copyChildTracks(
        TrackGroup trackGroup,
        T[] storage)
    {
        NodeList<? extends Node> children = trackGroup.getChildNodes();
        // copyOf on the empty storage array yields a new array with the same runtime element type,
        // sized to the child count; storage contributes only that type.
        T[] instances = Arrays.copyOf(storage, children.getLength());
        int j = 0;
        for (Node child : children) {
            @SuppressWarnings("unchecked")
            T instance = (T) child;
            instances[j++] = instance;
        }
        return instances;
    }

    /**
     * Returns the group that holds the first EditableMaterialTrack found by the mask search, or
     * null; the parent is cast to TrackGroup.
     */
    public static TrackGroup findEditableMaterialTrackGroup(Project project, int mask) {
        EditableMaterialTrack surfaceMaterial = findTrackByMask(project.getDocument().getDocumentElement(), EditableMaterialTrack.class, mask);
        if (null != surfaceMaterial) {
            return (TrackGroup) surfaceMaterial.getParentNode();
        } else {
            return null;
        }
    }

    /**
     * Same lookup as the editable-material case, keyed on EffectTrack.
     */
    @Nullable
    public static TrackGroup findEffectTrackGroup(Project project, int mask) {
        EffectTrack surfaceMaterial = findTrackByMask(project.getDocument().getDocumentElement(), EffectTrack.class, mask);
        if (null != surfaceMaterial) {
            return (TrackGroup) surfaceMaterial.getParentNode();
        } else {
            return null;
        }
    }

    /**
     * The document element is cast to Track so the name search can start there; the root itself is
     * never compared, only its descendants.
     */
    public static Track findTrackByName(Document document, String name) {
        return findNamedTrack((Track) document.getDocumentElement(), name);
    }

    /**
     * Returns a clone, made with cloneNode(true), of the group that contains the first
     * DefaultDrawingTrack rather than the live group; returns null when there is no drawing track.
     */
    public static TrackGroup cloneDrawingTrackGroup(Document document) {
        DefaultDrawingTrack track = findDescendantTrack(document.getDocumentElement(), DefaultDrawingTrack.class);
        if (track == null) {
            return null;
        }
        return (TrackGroup) track.getParentNode().cloneNode(true);
    }

    /**
     * Returns the same clone as cloneDrawingTrackGroup, not the group inside the project's
     * document.
     */
    public static TrackGroup findDrawingTrackGroup(Project project) {
        return cloneDrawingTrackGroup((Document) project.getDocument());
    }

    /**
     * Depth-first, pre-order search through Track children only; a child that is not a Track is
     * skipped along with its subtree. name must be non-null, because equals is called on it.
     */
    public static Track findNamedTrack(Track track, String name) {
        for (Node child : track.getChildNodes()) {
            if (child instanceof Track) {
                Track candidate = (Track) child;
                if (name.equals(candidate.getName())) {
                    return candidate;
                } else {
                    Track result = findNamedTrack(candidate, name);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Visits every child node, Track or not, in pre-order and returns the first instance of type,
     * or null after the whole subtree is exhausted.
     */
    public static <T extends Track> T findDescendantTrack(Node node, Class<T> type) {
        for (Node child : node.getChildNodes()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            Track track = findDescendantTrack(child, type);
            if (track != null) {
                return type.cast(track);
            }
        }
        return null;
    }

    /**
     * Pre-order search in which a track must share at least one bit with mask before it is
     * returned or descended into. A non-matching group therefore hides its whole subtree, and a
     * mask of 0 never matches.
     */
    public static <T extends Track> T findTrackByMask(Track track, Class<T> type, int mask) {
        for (Node child : track.getChildNodes()) {
            if (child instanceof Track) {
                Track candidate = (Track) child;
                // Example: a shard mask of 0b1010 against mask 0b0010 gives 0b0010, which is
                // non-zero, so the track is checked and entered; against 0b0101 it gives 0 and the
                // track is passed over.
                if ((candidate.getShardMask() & mask) != 0) {
                    if (type.isInstance(candidate)) {
                        return type.cast(candidate);
                    } else {
                        Track other = findTrackByMask(candidate, type, mask);
                        if (other != null) {
                            return type.cast(other);
                        }
                    }
                }
            }
        }
        return null;
    }
}
