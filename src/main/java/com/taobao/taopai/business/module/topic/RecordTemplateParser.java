/*
 * Downloads a recording template archive and turns it into a TemplateModel for a TopicCallback.
 * loadTemplate stores the callback and starts the fetch. TemplateFetchListener unzips the file,
 * UnzipListener loads the MLT document, and TemplateLoadCallback calls setData and starts the
 * audio, paster and filter downloads. Those helpers write the package-private fields and pending
 * flags here, and each completion calls dispatchIfReady, which sends a model only when no flag is
 * pending. Failures at the stages shown go to reportFailure instead.
 */
package com.taobao.taopai.business.module.topic;

import android.content.Context;

import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music.helper.FileFetcher;
import com.taobao.taopai.business.project.AssetProvider;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.template.ParameterizedVideo;
import com.taobao.taopai.business.template.mlt.MLTDocumentElement;
import com.taobao.taopai.business.template.mlt.MLTGLFaceFilterElement;
import com.taobao.taopai.business.template.mlt.MLTGLTableFilterElement;
import com.taobao.taopai.business.template.mlt.MLTProducer;
import com.taobao.taopai.business.template.mlt.impl.ParameterizedItemFinder;
import com.taobao.taopai.business.template.mlt.impl.VideoClip;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.tixel.dom.v1.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class RecordTemplateParser {

    /**
     * Result handed to templateParseReady. Any field may be null; for example, recordingGuides is
     * null when the document has no user clips.
     */
    public class TemplateModel {
        public List<TaopaiParams.RecordingGuide> recordingGuides;
        public MLTDocumentElement.RecordAttr recordAttr;
        public AudioTrack audioTrack;
        public PasterItemBean pasterItem;
        public FilterRes1 filterRes;
    }

    /**
     * Return codes of setData. TemplateLoadCallback reports a nonzero code to the callback as its
     * decimal text.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NOT_FOUND = 1;

    public static final int UN_DOWNLOAD = 0;
    public static final int DOWNLOADED = 1;

    private String TAG = "TemplateRecordAction";

    final Context context;
    final DownloadableContentCatalog catalog;

    private static final VideoClip[] EMPTY_USER_VIDEO_ARRAY = new VideoClip[0];
    /**
     * The clips the user records, as found by setData. setData resets this to empty first, so an
     * early return leaves no stale clips.
     */
    private VideoClip[] userVideoList = EMPTY_USER_VIDEO_ARRAY;
    private TopicMediaAction.TopicCallback callback;
    AudioTrack audioTrack;
    /**
     * Set while the template's audio download is outstanding; dispatchIfReady waits until it is
     * cleared.
     */
    boolean audioPending;

    /**
     * Filled in from the face filter's resource id and the downloaded paster. TemplateLoadCallback
     * sets it to null when there is no face filter id or the download fails.
     */
    PasterItemBean pasterItem = new PasterItemBean();
    boolean pasterPending;

    FilterRes1 filterRes ;
    boolean filterPending = false;

    /**
     * Kept so that dispatchIfReady can read its record attributes into the model.
     */
    MLTDocumentElement mltElement;
    MLTGLFaceFilterElement faceFilter;

    MLTGLTableFilterElement tableFilter;

    @Inject
    public RecordTemplateParser(Context context,
                                 DownloadableContentCatalog catalog
    ) {
        this.context = context;
        this.catalog = catalog;
    }

    /**
     * A single listener per parser, passed to every fetch that loadTemplate starts.
     */
    private final FileFetcher.FetchListener fetchListener = new TemplateFetchListener(this);

    /**
     * Does nothing when there is no callback or while any download is pending. Otherwise it builds
     * a fresh model from the current fields and sends it.
     */
    final void dispatchIfReady() {
        if (null == callback) {
            return;
        }
        if (audioPending) {
            return;
        }
        if (pasterPending){
            return;
        }

        if (filterPending){
            return;
        }

        TemplateModel model = new TemplateModel();
        model.recordingGuides = buildRecordingGuides();
        model.recordAttr = mltElement!=null? mltElement.getRecordAttr():null;
        model.audioTrack = audioTrack;
        model.pasterItem = pasterItem;
        model.filterRes = filterRes;

        callback.templateParseReady(model);
    }

    final void reportFailure(String reason) {
        if (null == callback) {
            return;
        }
        callback.templateParseFail(reason);
    }

    /**
     * Turns each user clip into a guide whose index is its position in userVideoList, so three
     * clips give guides 0, 1 and 2. Returns null, not an empty list, when there are no clips.
     */
    private ArrayList<TaopaiParams.RecordingGuide> buildRecordingGuides() {
        if (null == userVideoList || 0 == userVideoList.length) {
            return null;
        }
        ArrayList<TaopaiParams.RecordingGuide> result = new ArrayList<>();
        for (int i = 0; i < userVideoList.length; ++i) {
            TaopaiParams.RecordingGuide recordingGuide = new TaopaiParams.RecordingGuide();
            ParameterizedVideo parameterizedVideo = userVideoList[i];
            recordingGuide.index = i;
            recordingGuide.duration = parameterizedVideo.getDuration();
            recordingGuide.path = parameterizedVideo.getSamplePath();
            recordingGuide.description = parameterizedVideo.getDescription();
            recordingGuide.guideImage = parameterizedVideo.getGuideImage();
            recordingGuide.title = parameterizedVideo.getTitle();
            result.add(recordingGuide);
        }
        return result;
    }

    /**
     * Finds the user clips, audio track and both filters, starting from the document's last
     * producer. A null document, or one with no producers, yields ERROR_NOT_FOUND and leaves no
     * clips.
     */
    final int setData(MLTDocumentElement mltDocument) {
        userVideoList = EMPTY_USER_VIDEO_ARRAY;
        if (null == mltDocument || 0 == mltDocument.mlt.length) {
            return ERROR_NOT_FOUND;
        }

        // With mlt of length 3, the producer used is mlt[2].
        MLTProducer mltProducer = mltDocument.mlt[mltDocument.mlt.length - 1];

        // Items are resolved against the app's assets.
        ParameterizedItemFinder itemFinder = new ParameterizedItemFinder(new AssetProvider(context.getAssets()));

        VideoClip[] videoClips = itemFinder.findVideoClips(mltDocument, mltProducer);

        userVideoList = videoClips;

        audioTrack = itemFinder.findAudioTrack();

        faceFilter = itemFinder.findFaceFilter();
        tableFilter = itemFinder.findTableFilter();

        return ERROR_NONE;
    }

    /**
     * Same as the three-argument form, with null user data.
     */
    public void loadTemplate(String url, TopicMediaAction.TopicCallback topicCallback) {
        loadTemplate(url, topicCallback, null);
    }

    public void loadTemplate(String url, TopicMediaAction.TopicCallback topicCallback, Object userData) {
        // The callback must be stored before the fetch starts, because all later results reach it
        // through dispatchIfReady and reportFailure. A later call replaces it.
        this.callback = topicCallback;
        FileFetcher.getInstance(context)
                .fetch(url, fetchListener, true, ".zip", userData);
    }

}
