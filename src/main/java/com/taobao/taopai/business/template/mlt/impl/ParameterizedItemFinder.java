/*
 * Walks a template's producer graph depth first from the main producer, following each producer's
 * track ids through findProducer, and collects a VideoClip for each producer marked
 * taopai:parameterized. On the way it keeps the first face filter, first table filter and first
 * audio producer it meets, which the find methods return afterwards, so findVideoClips must run
 * before them. Those three stay set across calls, so a reused finder keeps results from an earlier
 * document. A producer listed by more than one parent is visited once per listing.
 */
package com.taobao.taopai.business.template.mlt.impl;

import com.taobao.taopai.business.project.AssetProvider;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.template.AnimationTemplateModel;
import com.taobao.taopai.business.template.mlt.MLTDocumentElement;
import com.taobao.taopai.business.template.mlt.MLTFilterElement;
import com.taobao.taopai.business.template.mlt.MLTGLFaceFilterElement;
import com.taobao.taopai.business.template.mlt.MLTGLTableFilterElement;
import com.taobao.taopai.business.template.mlt.MLTProducer;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds what a template asks of the recorder below its main producer: the user video slots
 * (producers with the property "taopai:parameterized"), the music (a producer of service "audio"
 * with a "resource_id") and the face sticker and colour table filters.
 */
public class ParameterizedItemFinder {

    private final AssetProvider assetProvider;

    private AudioTrack audioTrack;
    private MLTGLFaceFilterElement faceFilter;
    private MLTGLTableFilterElement tableFilter;

    public ParameterizedItemFinder(AssetProvider assetProvider) {
        this.assetProvider = assetProvider;
    }

    public VideoClip[] findVideoClips(MLTDocumentElement document, MLTProducer main) {
        List<VideoClip> clips = new ArrayList<>();
        // One tixel document per call owns the audio track and every animation node created during
        // the walk.
        Document tixel = ProjectCompat.newDocument();
        visit(document, main, tixel, clips);
        return clips.toArray(new VideoClip[0]);
    }

    private void visit(MLTDocumentElement document, MLTProducer producer, Document tixel, List<VideoClip> clips) {
        // A track id that matches no producer resolves to null and is skipped here.
        if (producer == null) {
            return;
        }
        // Filters are checked before descending, so filters on the main producer win over those
        // deeper in the graph.
        for (MLTFilterElement filter : producer.filters) {
            if (filter instanceof MLTGLFaceFilterElement && faceFilter == null) {
                faceFilter = (MLTGLFaceFilterElement) filter;
            } else if (filter instanceof MLTGLTableFilterElement && tableFilter == null) {
                tableFilter = (MLTGLTableFilterElement) filter;
            }
        }
        // A parameterized producer becomes a slot, yet its tracks are still visited below.
        if (producer.getProperty("taopai:parameterized") != null) {
            clips.add(createClip(document, producer, tixel));
        } else if ("audio".equals(producer.getProperty("mlt_service")) && audioTrack == null) {
            audioTrack = tixel.createNode(AudioTrack.class);
            // resource_type is parsed as a float and cut to int, so "2.7" becomes 2; a missing
            // value gives 0.
            ProjectCompat.setAudioResource(audioTrack, producer.getProperty("resource_id"),
                    (int) producer.getFloatProperty("resource_type", 0));
        }
        for (String id : producer.tracks) {
            visit(document, document.findProducer(id), tixel, clips);
        }
    }

    private VideoClip createClip(MLTDocumentElement document, MLTProducer producer, Document tixel) {
        VideoClip clip = new VideoClip();
        // A missing length gives a duration of 0.
        clip.duration = producer.getFloatProperty("length", 0);
        clip.title = producer.getProperty("title");
        clip.description = producer.getProperty("description");
        clip.guideImage = producer.getProperty("guide_image");
        String sample = producer.getProperty("sample");
        // The sample is resolved against the template folder and stored as an absolute path.
        clip.samplePath = sample == null ? null : new File(document.baseDir, sample).getAbsolutePath();
        clip.animationParameterSetList = tixel.createNode(TrackGroup.class);
        String animations = producer.getProperty("animations");
        List<AnimationTemplateModel> models = new ArrayList<>();
        if (animations != null) {
            // Names are comma-separated and trimmed, so "a, b" loads a and b.
            for (String name : animations.split(",")) {
                try {
                    AnimationTemplateModel model = assetProvider.loadTemplateByName(name.trim());
                    // The model joins the list only after loading, createTrack and appendChild all
                    // succeed, which keeps tracks and models paired in the same order.
                    clip.animationParameterSetList.appendChild(model.createTrack(tixel, null));
                    models.add(model);
                } catch (Exception e) {
                    // a template that can't be read is left out
                }
            }
        }
        clip.animationList = models.toArray(new AnimationTemplateModel[0]);
        return clip;
    }

    public AudioTrack findAudioTrack() {
        return audioTrack;
    }

    public MLTGLFaceFilterElement findFaceFilter() {
        return faceFilter;
    }

    public MLTGLTableFilterElement findTableFilter() {
        return tableFilter;
    }
}
