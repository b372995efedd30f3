/*
 * Lays out a project's draft as one track group per image index. Each setter attaches the affected
 * track to that element's group when it is called, rather than at build time. As a result, the
 * order of children in a group follows the order of setter calls, and buildProject only collects
 * the already filled groups under a new root. Stickers sit in a nested paster group, reset empties
 * an element's group and sticker list, and addNamedTrack attaches an extra drawing track carrying
 * draft JSON to element 0. ensureElements must run before any indexed call.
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
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.json.TrackMetadata1;
import com.taobao.taopai.container.image.impl.module.graffiti.GraffitiView;
import com.taobao.taopai.container.image.impl.module.mosaic.MosaicView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据 Document 的结构, 布局草稿内容.
 */
public class DraftHelperV2 {
    private Project project;
    /**
     * Holds one entry per image, in index order. It grows only through ensureElements.
     */
    private ArrayList<DraftElement> draftElements = new ArrayList<>(16);

    public DraftHelperV2(@NonNull Project project) {
        this.project = project;
    }

    public Project buildProject() {
        TrackGroup root = project.getDocument().createNode(TrackGroup.class);

        for (DraftElement elem : draftElements) {
            // Element groups are taken as they stand; nothing is cleared or rebuilt here, so their
            // content is whatever the setters attached.
            root.appendChild(elem.getTrackGroup());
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
        // With a null matrix the method returns before touching the track. The image track is not
        // attached to the group here; setTags and setImagePath do that.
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
        getTrackExtras(element.filterTrack).put("draft_key_filter_info", JSON.toJSONString(filterRes));
        // The filter track is attached right after its info is stored. A group that is never given
        // filter info has no filter track.
        draftElements.get(index).appendFilterTrack();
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
        PasterTrack track = element.document.createNode(PasterTrack.class);
        track.setScale(scale);
        track.setRotationZ(rotation, 3);
        track.setPosition(position);
        track.setSourceUri(paster.getImgUrl());
        pasterTracks.add(track);

        // On every call, this appends each paster collected so far to the paster group, then
        // appends the paster group to the element group.
        draftElements.get(index).appendPasterTracks();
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
        if (tagsJson != null && tagsJson.size() > 0) {
            getTrackExtras(track).put("draft_key_tag", tagsJson.toJSONString());
        }
        // The image track is attached even when no tags were stored.
        draftElements.get(index).appendImageTrack();
    }

    /**
     * 加入涂鸦的笔迹信息.
     */
    public void addGraffitiSegments(List<GraffitiView.Segment> segments) {
        // Shorthand that targets element 0.
        addGraffitiSegmentsAt(0, segments);
    }

    /**
     * 加入马赛克笔迹.
     */
    public void addMosaicSegments(List<MosaicView.MosaicSegment> segments) {
        addMosaicSegmentsAt(0, segments);
    }

    /**
     * 加入涂鸦的笔迹.
     */
    public void addGraffitiSegmentsAt(int index, List<GraffitiView.Segment> segments) {
        DraftElement element = draftElements.get(index);
        DrawingTrack drawingTrack = element.graffitiTrack;
        Document document = project.getDocument();

        CanvasMake maker = document.getFactory(CanvasMake.class);

        for (GraffitiView.Segment segment : segments) {
            if (segment.pointAndTimes == null) {
                continue;
            }
            // Each point is flattened to x, y and time, so n points give 3n floats. Segments
            // without points were skipped above.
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
            drawingTrack.appendChild(shape);
        }
        // The graffiti track is attached after its shapes are added, even when every segment was
        // skipped.
        draftElements.get(index).appendGraffitiTrack();
    }

    public void ensureElements(int count) {
        TixelDocument document = project.getDocument();
        int size = draftElements.size();
        // Adds only the missing elements; a count not above the current size changes nothing.
        for (int i = 0; i < count - size; i++) {
            draftElements.add(new DraftElement(document));
        }
    }

    /**
     * 加入马赛克画笔
     */
    public void addMosaicSegmentsAt(int index, List<MosaicView.MosaicSegment> segments) {
        DraftElement element = draftElements.get(index);
        DrawingTrack drawingTrack = element.mosaicTrack;
        Document document = project.getDocument();

        CanvasMake maker = document.getFactory(CanvasMake.class);

        for (MosaicView.MosaicSegment segment : segments) {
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
        // Like the graffiti track, the mosaic track is attached after its shapes are added, even
        // if no shape was made.
        draftElements.get(index).appendMosaicTrack();
    }

    /**
     * 在第 0 个元素中加入一个带草稿数据的命名轨道.
     */
    public void addNamedTrack(String bizContent, String draftJson) {
        // Requires at least one element, so ensureElements must have been called with a positive
        // count.
        DraftElement element = draftElements.get(0);
        // A new track is made on each call and kept in no element field. After reset removes it
        // from the group, nothing puts it back.
        DrawingTrack track = element.createDrawingTrack();
        track.setName(bizContent);
        TrackMetadata1 metadata1 = new TrackMetadata1();
        metadata1.draftJson = draftJson;
        track.setMetadata(metadata1);
        element.trackGroup.appendChild(track);
    }

    /***
     * 重置
     *
     * */
    public void reset(int index){
        // firstly clear track group
        ProjectCompat.removeAllChildren(draftElements.get(index).trackGroup);

        // Sticker tracks are dropped from both the paster group and the list, so later addPaster
        // calls start empty. Graffiti shapes, mosaic shapes and track extras are kept, but every
        // track has to be attached again by the setters.
        ProjectCompat.removeAllChildren(draftElements.get(index).pasterGroup);
        draftElements.get(index).pasterTracks.clear();
    }

    public void setImagePath(int index, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A non-empty path is applied without checking that the file exists.
        draftElements.get(index).imageTrack.setPath(path);
        // The image track is attached on every non-empty path.
        draftElements.get(index).appendImageTrack();
    }

    private class DraftElement {
        private final Document document;

        private final ImageTrack imageTrack;
        private final TrackGroup trackGroup;
        /**
         * Holds all sticker tracks so they appear as a single child of trackGroup.
         */
        private final TrackGroup pasterGroup;
        private final FilterTrack filterTrack;
        private final DrawingTrack graffitiTrack;
        private final DrawingTrack mosaicTrack;

        /**
         * Source list for pasterGroup; appendPasterTracks walks the whole list each time it runs.
         */
        private ArrayList<PasterTrack> pasterTracks = new ArrayList<>(8);

        public DraftElement(Document document) {
            this.document = document;

            imageTrack = document.createNode(ImageTrack.class);
            trackGroup = document.createNode(TrackGroup.class);
            pasterGroup = document.createNode(TrackGroup.class);
            filterTrack = document.createNode(FilterTrack.class);
            graffitiTrack = document.createNode(DrawingTrack.class);
            graffitiTrack.setName("draft_key_graffiti");
            mosaicTrack = document.createNode(DrawingTrack.class);
            mosaicTrack.setName("draft_key_mosaic");
        }

        /**
         * Each append helper attaches one fixed track to trackGroup, so which helpers run, and in
         * what order, decides the group's child order.
         */
        private void appendFilterTrack() {
            trackGroup.appendChild(filterTrack);
        }

        private void appendGraffitiTrack() {
            trackGroup.appendChild(graffitiTrack);
        }

        private void appendMosaicTrack() {
            trackGroup.appendChild(mosaicTrack);
        }

        private void appendPasterTracks() {
            for (PasterTrack paster : pasterTracks) {
                pasterGroup.appendChild(paster);
            }
            trackGroup.appendChild(pasterGroup);
        }

        private void appendImageTrack() {
            trackGroup.appendChild(imageTrack);
        }

        /**
         * Named tracks come from the same document as the element's other tracks.
         */
        private DrawingTrack createDrawingTrack() {
            return document.createNode(DrawingTrack.class);
        }

        private TrackGroup getTrackGroup() {
            return trackGroup;
        }
    }

}
