/*
 * Collects per-image edit state into tixel document tracks and assembles them under the project's
 * root track. That state covers the crop matrix, filter, stickers, tags, graffiti strokes and
 * mosaic strokes. ensureElements must be called first so that every index passed to the other
 * methods exists; each index owns one DraftElement holding a fixed set of tracks made from the
 * project's document. The setters write into those tracks, often as JSON strings in the track's
 * extras map. buildProject then creates a fresh root group, appends each element's rebuilt group
 * in index order and installs the root on the project.
 */
package com.taobao.taopai.business.draft;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.image.edit.entities.Paster;
import com.taobao.taopai.business.image.edit.tag.TagManager;
import com.taobao.taopai.business.image.edit.view.feature.impl.GraffitiFeature;
import com.taobao.taopai.business.image.edit.view.feature.impl.MosaicFeature;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.FilterTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.PasterTrack;
import com.taobao.tixel.dom.v1.TixelDocument;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.taobao.tixel.dom.v1.canvas.CanvasMake;
import com.taobao.tixel.dom.v1.canvas.Paint2D;
import com.taobao.tixel.dom.v1.canvas.Path2D;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据 Document 的结构, 布局草稿内容.
 */
public class DraftHelper {
    private Project project;
    /**
     * Holds one entry per image, in index order. It grows only through ensureElements and is never
     * shrunk here.
     */
    private ArrayList<DraftElement> draftElements = new ArrayList<>(16);

    public DraftHelper(@NonNull Project project) {
        this.project = project;
    }

    public Project buildProject() {
        // A new root is made on every call, so calling again replaces the project's root track
        // with freshly rebuilt element groups.
        TrackGroup root = project.getDocument().createNode(TrackGroup.class);

        for (DraftElement elem : draftElements) {
            root.appendChild(elem.buildGroup());
        }

        project.setRootTrack(root);

        return project;
    }

    @NonNull
    public Map<String, String> getTrackExtras(Track track) {
        // Creates an empty map on first use so callers can put entries without a null check.
        if (track.getExtras() == null) {
            track.setExtras(new HashMap<>(16));
        }
        return track.getExtras();
    }

    /**
     * 更新图片轨道的方向, 剪裁区域和矩阵.
     */
    public void updateImageTrack(int index, Matrix mat, int orientation, RectF rect) {
        // Throws IndexOutOfBoundsException when ensureElements has not covered this index; the
        // same holds for every indexed method below.
        DraftElement element = draftElements.get(index);
        ImageTrack track = element.imageTrack;
        // A null matrix makes the method return early, so orientation and crop are left untouched
        // as well.
        if (track == null || mat == null) {
            return;
        }
        // 设置方向
        track.setOrientation(orientation);
        track.setCropRect(rect);
        // 设置剪裁矩阵
        SerializableMatrix sMat = new SerializableMatrix(mat);
        // 添加额外的自定义属性
        getTrackExtras(track).put("draft_key_matrix", JSON.toJSONString(sMat));
    }

    /**
     * 保存滤镜信息.
     */
    public void setFilterInfo(int index, FilterRes1 filterRes) {
        DraftElement element = draftElements.get(index);
        // The whole filter resource is stored as JSON under a fixed key, so a later call
        // overwrites the earlier value.
        getTrackExtras(element.filterTrack).put("draft_key_filter_info", JSON.toJSONString(filterRes));
    }

    /**
     * 加入一个贴纸, 贴纸的图片地址来自 Paster.
     */
    public void addPaster(int index, Paster paster, float scale, float rotation, Point position) {
        DraftElement element = draftElements.get(index);
        ArrayList<PasterTrack> pasterTracks = element.pasterTracks;
        if (pasterTracks == null) {
            return;
        }
        // Paster tracks are created now but only enter the tree when buildGroup runs. Each call
        // adds another track, so two calls with the same paster give two tracks.
        PasterTrack track = element.document.createNode(PasterTrack.class);
        track.setScale(scale);
        track.setRotationZ(rotation, 3);
        track.setPosition(position);
        track.setSourceUri(paster.getImgUrl());
        pasterTracks.add(track);
    }

    /**
     * 设置标签.
     */
    public void setTags(int index, TagManager tagManager) {
        if (tagManager == null) {
            return;
        }
        DraftElement element = draftElements.get(index);
        ImageTrack track = element.imageTrack;
        if (null == track) {
            return;
        }
        JSONArray tagsJson = tagManager.toJsonArray();
        // An empty or null tag array leaves any previously stored tags in place rather than
        // clearing them.
        if (tagsJson != null && tagsJson.size() > 0) {
            getTrackExtras(track).put("draft_key_tag", tagsJson.toJSONString());
        }
    }

    /**
     * 加入涂鸦的笔迹信息.
     */
    public void addGraffitiSegments(int index, List<GraffitiFeature.Segment> segments) {
        DraftElement element = draftElements.get(index);
        DrawingTrack drawingTrack = element.graffitiTrack;
        Document document = project.getDocument();

        CanvasMake maker = document.getFactory(CanvasMake.class);

        for (GraffitiFeature.Segment segment : segments) {
            // Segments without points are skipped instead of becoming empty shapes.
            if (segment.pointAndTimes == null) {
                continue;
            }
            // Points are flattened into x, y, time triples. For example, (10,20) at time 0 and
            // (15,25) at time 16 become {10,20,0,15,25,16}.
            float[] timedPoints = new float[segment.pointAndTimes.size() * 3];
            for (int pointIndex = 0; pointIndex < segment.pointAndTimes.size(); pointIndex++) {
                timedPoints[pointIndex * 3] = segment.pointAndTimes.get(pointIndex).point.x;
                timedPoints[pointIndex * 3 + 1] = segment.pointAndTimes.get(pointIndex).point.y;
                timedPoints[pointIndex * 3 + 2] = segment.pointAndTimes.get(pointIndex).time;
            }
            Path2D path = maker.fromTimedPointArrayToPath2D(timedPoints);
            PathShape2D shape = document.createNode(PathShape2D.class);
            // property 1: fill, property 3: path
            shape.setObjectProperty(1, maker.createSolidColor(segment.paint.getColor()));
            shape.setObjectProperty(3, path);
            // Shapes accumulate on the element's single graffiti track; nothing here removes
            // earlier ones.
            drawingTrack.appendChild(shape);
        }
    }

    /**
     * 加入马赛克的笔迹信息.
     */
    public void addMosaicSegments(int index, List<MosaicFeature.MosaicSegment> segments) {
        DraftElement element = draftElements.get(index);
        // Uses the same point flattening as graffiti, but each shape is filled by a backdrop
        // mosaic paint and keeps the segment's stroke width instead of a color.
        DrawingTrack drawingTrack = element.mosaicTrack;
        Document document = project.getDocument();

        CanvasMake maker = document.getFactory(CanvasMake.class);

        for (MosaicFeature.MosaicSegment segment : segments) {
            if (segment.pointAndTimes == null) {
                continue;
            }
            float[] timedPoints = new float[segment.pointAndTimes.size() * 3];
            for (int pointIndex = 0; pointIndex < segment.pointAndTimes.size(); pointIndex++) {
                timedPoints[pointIndex * 3] = segment.pointAndTimes.get(pointIndex).point.x;
                timedPoints[pointIndex * 3 + 1] = segment.pointAndTimes.get(pointIndex).point.y;
                timedPoints[pointIndex * 3 + 2] = segment.pointAndTimes.get(pointIndex).time;
            }
            Path2D path = maker.fromTimedPointArrayToPath2D(timedPoints);
            PathShape2D shape = document.createNode(PathShape2D.class);
            Paint2D fillColor = maker.createBackdropMosaic();
            // property 4: stroke width, property 1: fill, property 3: path
            shape.setFloatProperty(4, segment.paint.getStrokeWidth());
            shape.setObjectProperty(1, fillColor);
            shape.setObjectProperty(3, path);
            drawingTrack.appendChild(shape);
        }
    }

    public void ensureElements(int count) {
        TixelDocument document = project.getDocument();
        int size = draftElements.size();
        // Adds count - size elements. For example, size 2 and count 5 adds three, while a count
        // not above size adds none.
        for (int i = 0; i < count - size; i++) {
            draftElements.add(new DraftElement(document));
        }
    }

    public void setImagePath(int index, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A path to a missing file is ignored, so the image track keeps whatever path it had
        // before.
        if (!new File(path).exists()) {
            return;
        }
        draftElements.get(index).imageTrack.setPath(path);
    }

    /**
     * Per-index bundle of tracks. The tracks are created once and reused, so edits persist across
     * repeated buildProject calls.
     */
    private class DraftElement {
        private final Document document;

        private final ImageTrack imageTrack;
        private final TrackGroup trackGroup;
        private final FilterTrack filterTrack;
        private final DrawingTrack graffitiTrack;
        private final DrawingTrack mosaicTrack;

        private ArrayList<PasterTrack> pasterTracks = new ArrayList<>(8);

        public DraftElement(Document document) {
            this.document = document;

            imageTrack = document.createNode(ImageTrack.class);
            trackGroup = document.createNode(TrackGroup.class);
            filterTrack = document.createNode(FilterTrack.class);
            graffitiTrack = document.createNode(DrawingTrack.class);
            // The graffiti and mosaic tracks share one type and differ only by these fixed names.
            graffitiTrack.setName("draft_key_graffiti");
            mosaicTrack = document.createNode(DrawingTrack.class);
            mosaicTrack.setName("draft_key_mosaic");
        }

        private TrackGroup buildGroup() {
            // firstly clear track group
            ProjectCompat.removeAllChildren(trackGroup);

            // Child order is fixed: filter, image, stickers in insertion order, graffiti, then
            // mosaic.
            trackGroup.appendChild(filterTrack);
            trackGroup.appendChild(imageTrack);

            for (PasterTrack paster : pasterTracks) {
                trackGroup.appendChild(paster);
            }
            trackGroup.appendChild(graffitiTrack);
            trackGroup.appendChild(mosaicTrack);

            return trackGroup;
        }
    }

}
