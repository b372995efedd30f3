/*
 * Builds a video template model from a loaded MLT document by keeping the parameterized user video
 * clips found in it and merging their animation tracks into one timeline. loadData reads the
 * document through TemplateLoader, setData replaces userVideoList, and the client then gets the
 * result code. The getters and setters read and edit that array by index. getAnimationList lays
 * the clips end to end, shifting each clip's animations by the summed durations of the clips
 * before it and cutting them at the clip's own duration. setParameterizedVideo writes the
 * durations that getAnimationList reads.
 */
package com.taobao.taopai.business.template;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.taopai.business.project.AssetProvider;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.template.mlt.MLTDocumentElement;
import com.taobao.taopai.business.template.mlt.MLTProducer;
import com.taobao.taopai.business.template.mlt.impl.ParameterizedItemFinder;
import com.taobao.taopai.business.template.mlt.impl.VideoClip;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.nle.AnimationTrack;
import com.taobao.tixel.dom.v1.TrackGroup;

import io.reactivex.functions.Consumer;

public class VideoTemplateModel2 extends VideoTemplateModel {

    /**
     * A shared zero-length array is used instead of null, so the count, index and loop code needs
     * no null check.
     */
    @NonNull
    private static final VideoClip[] EMPTY_USER_VIDEO_ARRAY = new VideoClip[0];

    /**
     * Holds the clips found in the last loaded document, in the order the merged timeline lays
     * them out; each load replaces the whole array.
     */
    private VideoClip[] userVideoList;

    public VideoTemplateModel2(Context context, Client client, Project project) {
        super(context, client, project);
        userVideoList = EMPTY_USER_VIDEO_ARRAY;
    }

    /**
     * Returns 1 when the document is null or has no producers, leaving an empty list, and 0
     * otherwise.
     */
    private int setData(MLTDocumentElement newData) {
        int result = 0;
        if (newData == null || newData.mlt.length == 0) {
            result = 1;
            this.userVideoList = EMPTY_USER_VIDEO_ARRAY;
        } else {
            // The last producer in the mlt array is passed to the clip finder together with the
            // whole document.
            MLTProducer itembinAnimationProducer = newData.mlt[newData.mlt.length - 1];

            AssetProvider assetProvider = new AssetProvider(context.getAssets());
            VideoClip[] videoArray = new ParameterizedItemFinder(assetProvider).findVideoClips(newData, itembinAnimationProducer);

            this.userVideoList = videoArray;
        }
        return result;
    }

    @Override
    protected TrackGroup getAnimationList() {
        // A fresh document owns the returned group, and each copied clip is adopted into it before
        // it is appended.
        Document document = ProjectCompat.newDocument();
        TrackGroup compositeTrack = document.createNode(TrackGroup.class);

        compositeTrack.setInPoint(0);
        // The out point is open-ended, so the group spans whatever length the appended clips
        // reach.
        compositeTrack.setOutPoint(Float.POSITIVE_INFINITY);

        // Holds the running start time of the current clip on the merged timeline, in the same
        // unit as VideoClip.duration; clips of 3 and 5 give offsets 0 and 3.
        float offset = 0;
        for (VideoClip videoClip : userVideoList) {
            TrackGroup parameterSetList = videoClip.getAnimationParameterSetList();
            AnimationTemplateModel[] animationModelList = videoClip.getAnimationList();

            int index = 0;
            for (Node childNode : parameterSetList.getChildNodes()) {
                // The i-th animation model pairs with the i-th child track, and the index advances
                // even for tracks that are skipped below.
                AnimationTemplateModel animation = animationModelList[index++];
                AnimationTrack clip = (AnimationTrack) childNode;
                float inPoint = clip.getInPoint();
                // A track that starts at or after the clip's end is dropped.
                if (videoClip.duration <= inPoint) {
                    continue;
                }

                // Example: a track from 2 to 6 in a clip of length 4 at offset 3 is trimmed to end
                // at 4 and then placed from 5 to 7.
                float outPoint = Math.min(videoClip.duration, clip.getOutPoint());

                // The deep clone leaves the clip's own parameter-set track untouched, so repeated
                // calls start from the same source.
                clip = document.adoptNode((AnimationTrack) clip.cloneNode(true));
                // Rendered output is appended before the in and out points are moved onto the
                // merged timeline.
                animation.appendRendered(document, clip);
                clip.setInPoint(offset + inPoint);
                clip.setOutPoint(offset + outPoint);
                compositeTrack.appendChild(clip);
            }

            // The offset advances by the full clip duration even when none of the clip's tracks
            // survived.
            offset += videoClip.duration;
        }

        return compositeTrack;
    }

    @Override
    public VideoClip getParameterizedVideo(int index) {
        // An index at or past the end yields null instead of throwing.
        if (index >= userVideoList.length) {
            return null;
        }

        return userVideoList[index];
    }

    @Override
    public int getParameterizedVideoCount() {
        return userVideoList.length;
    }

    @Override
    public void loadData() {

        // The consumer runs when TemplateLoader delivers the document, and setData finishes before
        // the client is notified, so the client sees the new list.
        new TemplateLoader(getDataPath())
                .load(new Consumer<MLTDocumentElement>() {
                    @Override
                    public void accept(MLTDocumentElement mltDocumentElement) {
                        int retCode = setData(mltDocumentElement);
                        client.onLoadFinish(VideoTemplateModel2.this, retCode);
                    }
                });
    }

    @Override
    public void setParameterizedVideo(int index, String filePath, int videoWidth, int videoHeight, long duration, String videoId) {
        VideoClip videoClip = userVideoList[index];
        videoClip.filePath = filePath;
        videoClip.videoWidth = videoWidth;
        videoClip.videoHeight = videoHeight;
        // The duration is divided by 1e6 before it is stored, so 2,500,000 becomes 2.5;
        // getAnimationList trims and offsets by this stored value.
        videoClip.duration = duration / 1e6f;
        // toURL turns the video id into the clip's uri.
        videoClip.uri = toURL(videoId);
    }

    @Override
    public void setParameterizedVideoTag(int index, String tag) {
        getParameterizedVideo(index).tag = tag;
    }
}
