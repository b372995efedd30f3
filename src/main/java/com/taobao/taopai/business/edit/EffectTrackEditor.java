/*
 * Edits the project's timed effects, kept as a TrackGroup of EffectTrack nodes in time order that
 * must not overlap. An edit has two steps. beginOverlay() builds a preview group with the chosen
 * effect from the current position to the end and plays it without looping. commitOverlay() then
 * cuts that effect at the position playback reached, writes the result into the project's effect
 * group, clears the preview and resumes looped playback. The static helpers build a new group from
 * the old one and leave the existing tracks' ranges unchanged. Project, player and timeline are
 * set by EditorModel.
 */
package com.taobao.taopai.business.edit;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.api.media.CompositingPlayer;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.TrackGroup;

public class EffectTrackEditor extends BaseObservable
{
    private static final String TAG = "EffectTrackEditor";
    private Project project;
    private TrackGroup overlayGroup;
    private Timeline timeline;
    private CompositingPlayer compositingPlayer;

    /**
     * Creates a new node in the given document. The caller attaches it to a group.
     */
    static EffectTrack createEffectTrack(Document document, int effect, float inPoint, float outPoint)
    {
        EffectTrack instance = document.createNode(EffectTrack.class);
        instance.setEffect(effect);
        instance.setInPoint(inPoint);
        instance.setOutPoint(outPoint);

        return instance;
    }

    /**
     * Returns the part of origin from point onward. That is origin itself when it starts at or
     * after point, null when it ends at or before point, and otherwise a new track, e.g. [2,6)
     * split at 4 gives [4,6).
     */
    static EffectTrack splitEffectTrack(Document document, EffectTrack origin, float point)
    {
        if (origin.getInPoint() >= point) {
            return origin;
        }
        if (origin.getOutPoint() <= point) {
            return null;
        }
        EffectTrack effectTrack = createEffectTrack(document, origin.getEffect(), point, origin.getOutPoint());

        return effectTrack;
    }

    /**
     * Joins two tracks of the same effect when a ends at or after b starts, covering both ranges,
     * e.g. [1,3) and [3,5) give [1,5). Returns null for different effects or a gap.
     */
    static EffectTrack mergeEffectTracks(Document document, EffectTrack a, EffectTrack b)
    {
        if (a.getOutPoint() >= b.getInPoint() && a.getEffect() == b.getEffect()) {
            float inPoint = Math.min(a.getInPoint(), b.getInPoint());
            float outPoint = Math.max(a.getOutPoint(), b.getOutPoint());

            return createEffectTrack(document, a.getEffect(), inPoint, outPoint);
        } else {
            return null;
        }
    }

    /**
     * Builds a new group where the new effect replaces whatever lay in [inPoint, outPoint). Tracks
     * ending by inPoint are copied, and those crossing it are cut back to end there. The new track
     * is appended and merges with a touching same-effect neighbour. Tracks ending by outPoint are
     * skipped, one crossing it keeps only its later part, and the rest are copied. E.g. A [0,4)
     * and B [6,10) with C on [3,8) give A [0,3), C [3,8), B [8,10).
     */
    public static TrackGroup insertEffect(@NonNull Document document, @Nullable TrackGroup group, int effect, float inPoint, float outPoint)
    {
        EffectTrack[] effectTracks = null;

        if (null != group) {
            effectTracks = ProjectCompat.toArray(group, new EffectTrack[0]);
        }

        TrackGroup trackGroup = document.createNode(TrackGroup.class);

        if (null != effectTracks) {
            int i = 0;

            for (; i < effectTracks.length; ++i) {
                if (effectTracks[i].getOutPoint() > inPoint) {
                    break;
                }
                trackGroup.appendChild(effectTracks[i]);
            }
            for (; i < effectTracks.length; ++i) {
                EffectTrack track = clipEffectTrackStart(document, effectTracks[i], inPoint);
                if (track == null) {
                    break;
                }
                trackGroup.appendChild(track);
            }

            appendEffectTrack(document, trackGroup, createEffectTrack(document, effect, inPoint, outPoint));
            if (i > 0) {
                --i;
            }
            for (; i < effectTracks.length; ++i) {
                if (effectTracks[i].getOutPoint() > outPoint) {
                    break;
                }
            }

            for (; i < effectTracks.length; ++i) {
                EffectTrack track = splitEffectTrack(document, effectTracks[i], outPoint);
                if (null == track) {
                    break;
                }
                appendEffectTrack(document, trackGroup, track);
            }
            for (; i < effectTracks.length; ++i) {
                trackGroup.appendChild(effectTracks[i]);
            }
        } else {
            trackGroup.appendChild(createEffectTrack(document, effect, inPoint, outPoint));
        }

        // A failed check is only reported, and the group is still returned.
        if (!isValidGroup(trackGroup)) {
            TPUTUtil.VideoEdit.reportError("EffectInsert/Validation");
        }

        return trackGroup;
    }

    /**
     * Appends newChild, or replaces the last child with the merged track when mergeEffectTracks
     * joins them, so adjacent same-effect ranges become one. The last child is cast to
     * EffectTrack.
     */
    static void appendEffectTrack(Document document, TrackGroup group, EffectTrack newChild)
    {
        if (!group.hasChildNodes()) {
            group.appendChild(newChild);
        } else {
            EffectTrack lastChild = (EffectTrack) group.getLastChild();
            EffectTrack merged = mergeEffectTracks(document, lastChild, newChild);
            if (null == merged) {
                group.appendChild(newChild);
            } else {
                group.replaceChild(merged, lastChild);
            }
        }
    }

    /**
     * True when each track has a positive length and starts no earlier than the previous one ends,
     * so touching tracks pass. An empty group passes.
     */
    static boolean isValidGroup(TrackGroup group)
    {
        float expectedInPoint = Float.NEGATIVE_INFINITY;

        for (Node node : group.getChildNodes()) {
            EffectTrack track = (EffectTrack) node;
            if (expectedInPoint > track.getInPoint()) {
                return false;
            }

            if (track.getOutPoint() <= track.getInPoint()) {
                return false;
            }
            expectedInPoint = track.getOutPoint();
        }

        return true;
    }

    /**
     * Keeps the part of origin before now. That is origin when it ends by now, null when it starts
     * at or after now, and otherwise a new track, e.g. [2,6) at 4 gives [2,4).
     */
    static EffectTrack clipEffectTrackStart(Document document, EffectTrack origin, float now)
    {
        if (origin.getOutPoint() <= now) {
            return origin;
        }
        if (origin.getInPoint() >= now) {
            return null;
        }

        EffectTrack effectTrack = createEffectTrack(document, origin.getEffect(), origin.getInPoint(), now);

        return effectTrack;
    }

    private boolean isReady()
    {
        return null != project && null != compositingPlayer && null != timeline;
    }

    /**
     * Ends the preview started by beginOverlay(). The shard mask is set before the readiness
     * check, so it applies even when the commit stops early.
     */
    public void commitOverlay()
    {
        if (null != compositingPlayer) {
            compositingPlayer.setShardMask(-196609);
        }

        if (!isReady()) {
            Log.e(TAG, "effect track not ready");
            TPUTUtil.VideoEdit.reportError("EffectEnd/NotReady");
            return;
        }

        // Looping resumes here even when there is no overlay to commit.
        timeline.setLoop(true);

        if (null == overlayGroup || !overlayGroup.hasChildNodes()) {
            Log.e(TAG, "no effect track overlay");
            TPUTUtil.VideoEdit.reportError("EffectEnd/NoOverlay");
            return;
        }

        TixelDocument document = project.getDocument();

        // The overlay's last child gives the effect and its start. A position after the start
        // commits [start, position), an equal position commits nothing, and an earlier one is
        // reported without committing.
        EffectTrack track = (EffectTrack) overlayGroup.getLastChild();
        float point = timeline.getPositionSeconds();

        if (point > track.getInPoint()) {
            TrackGroup newGroup = insertEffect(document, ProjectCompat.getEffectTrackGroup(project), track.getEffect(), track.getInPoint(), point);
            ProjectCompat.setEffectTrackGroup(project, newGroup);
        } else if (point < track.getInPoint()) {
            Log.e(TAG, "ui bug");
            TPUTUtil.VideoEdit.reportError("EffectEnd/EarlyOut");
        }

        // The overlay is cleared in both the editor and the project before the player reloads
        // content and playback restarts.
        overlayGroup = null;

        ProjectCompat.setEffectOverlayGroup(project, (TrackGroup) null);
        compositingPlayer.notifyContentChanged(128);
        timeline.play();


        notifyChange();
    }

    void setTimeline(Timeline timeline)
    {
        this.timeline = timeline;
    }

    void setCompositingPlayer(CompositingPlayer compositingPlayer)
    {
        this.compositingPlayer = compositingPlayer;
    }

    /**
     * Previews the effect from the current position to the end of the timeline. The preview goes
     * into the project's overlay group, not its effect group, so committed effects stay unchanged
     * until commitOverlay(). Returns false and changes nothing when the project, player or
     * timeline is missing.
     */
    public boolean beginOverlay(int effect)
    {
        if (!isReady()) {
            Log.w(TAG, "editor not ready");
            return false;
        }

        compositingPlayer.setShardMask(-458753);

        TixelDocument document = project.getDocument();

        float inPoint = timeline.getPositionSeconds();
        float outPoint = timeline.getDuration();

        overlayGroup = insertEffect(document, ProjectCompat.getEffectTrackGroup(project), effect, inPoint, outPoint);
        overlayGroup.setShardMask(524288);
        ProjectCompat.setEffectOverlayGroup(project, overlayGroup);
        compositingPlayer.notifyContentChanged(128);

        timeline.setLoop(false);
        timeline.play();

        notifyChange();
        return true;
    }

    @Bindable
    @Nullable
    public TrackGroup getProjectGroup()
    {
        if (null != project) {
            return ProjectCompat.getEffectTrackGroup(project);
        } else {
            return null;
        }
    }

    @Bindable
    @Nullable
    public TrackGroup getOverlayGroup()
    {
        return overlayGroup;
    }

    public float getDuration()
    {
        // Returns 0 before a timeline is set.
        if (null == timeline) {
            return 0;
        }
        return timeline.getDuration();
    }

    void setProject(Project project)
    {
        this.project = project;
        notifyChange();
    }

    /**
     * Undo goes through the project. The player is then told to reload, and bound views refresh
     * through notifyChange().
     */
    public void undo()
    {
        ProjectCompat.undo(project);
        compositingPlayer.notifyContentChanged(128);

        // for ui update
        notifyChange();
    }
}
