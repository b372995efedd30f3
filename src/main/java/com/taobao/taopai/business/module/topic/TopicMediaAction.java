/*
 * Loads a topic by id through DataService and, based on the topic's material type, fetches the
 * topic's resource and reports the outcome to a TopicCallback. Type "5" downloads a paster zip
 * through the catalog and reports a filled PasterItemBean. Type "7" builds a MusicInfo from the
 * topic, caches the music file and reports it with its local path. Type "13" passes the download
 * URL to a parser taken from the parser provider. The async completion handlers read the tid,
 * topicModel, musicInfo and pasterItem fields that handleTemplateResult wrote, so a later load
 * replaces what an earlier, still-pending one will see.
 */
package com.taobao.taopai.business.module.topic;

import android.content.Context;

import com.taobao.taopai.business.BusinessModule;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.paster.PasterItemBean;
import com.taobao.taopai.business.request.topic.TopicModel;
import com.taobao.taopai.business.ut.MediaModuleTracker;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Provider;

public class TopicMediaAction {
    private static final String TAG = "TopicMediaAction";
    private final TopicCallback topicCallback;
    private final Provider<RecordTemplateParser> parserProvider;
    private final DataService dataService;
    private final DownloadableContentCatalog catalog;
    /**
     * Starts empty and is replaced by the tid of each non-null topic that arrives.
     */
    private String tid = "";
    /**
     * Created by fillMusicInfo for type "7" topics; onMusicFileReady later adds the local file
     * path and state before passing this same instance to the callback.
     */
    private MusicInfo musicInfo;
    /**
     * One instance is reused for every paster download: zipUrl is set before the download starts
     * and the other fields are set once it succeeds.
     */
    private PasterItemBean pasterItem = new PasterItemBean();
    /**
     * Kept so onPasterDownloaded can copy the topic's logo URL into the paster item as its cover.
     */
    private TopicModel topicModel;

    @Inject
    public TopicMediaAction(TopicCallback topicCallback, Provider<RecordTemplateParser> parserProvider,DataService dataService,DownloadableContentCatalog catalog) {
        this.topicCallback = topicCallback;
        this.dataService = dataService;
        this.parserProvider = parserProvider;
        this.catalog = catalog;
    }

    /**
     * Builds its own DataService, cache and catalog from the context instead of taking injected
     * ones. Its provider lambda creates a new RecordTemplateParser on each get().
     */
    @Deprecated
    public static TopicMediaAction newInstance(Context context, TopicCallback topicCallback) {
        DownloadableContentCache loader = BusinessModule.a(context);

        DataService service = DataService.getInstance(context);
        DownloadableContentCatalog catalog = new DownloadableContentCatalog(context, service, loader, 0, -1L, "");
        return new TopicMediaAction(topicCallback, () -> createParser(context, catalog), service, catalog);
    }

    static final RecordTemplateParser createParser(Context context, DownloadableContentCatalog catalog) {
        return new RecordTemplateParser(context, catalog);
    }

    //话题对应的背景音乐
    private void fillMusicInfo(TopicModel model) {
        // Replaced even when model is null, which leaves an otherwise empty MusicInfo.
        musicInfo = new MusicInfo();
        if (model != null) {
            // Holds only until onMusicFileReady overwrites filePath with the cached file's
            // absolute path.
            musicInfo.filePath = "0123456";
            musicInfo.logo = model.logoUrl;
            musicInfo.name = model.name;
            // Duration and URL come only from extraInfo, so they stay unset when the topic has
            // none.
            if (model.extraInfo != null) {
                musicInfo.duration = model.extraInfo.duration;
                musicInfo.url = model.extraInfo.downloadUrl;
            }
        }
    }

    private void handleTemplateResult(TopicModel topicModel, Throwable throwable) {
        if (topicModel != null) {
            this.topicModel = topicModel;
            String type = topicModel.materialType;
            tid = topicModel.tid;
            // Stays null when the topic has no extraInfo, and is handed on as null to whichever
            // branch runs.
            String downloadUrl = null;
            if (topicModel.extraInfo != null) {
                downloadUrl = topicModel.extraInfo.downloadUrl;
            }

            // materialType is compared as a string. Any value other than "5", "7" or "13" falls
            // through with no download and no callback.
            switch (type) {
                case "5":
                    downloadTemplateZip(tid, downloadUrl);
                    break;
                case "7":
                    fillMusicInfo(topicModel);
                    cacheMusicFile(tid, downloadUrl);
                    break;
                case "13":
                    // Each type "13" topic gets its own parser from the provider, which receives
                    // the callback and the topic model directly.
                    parserProvider.get().loadTemplate(downloadUrl, topicCallback, topicModel);
                    break;
                default:
            }
        } else if (null != topicCallback) {
            topicCallback.templateParseFail("资源加载失败");
        }
    }

    private void downloadTemplateZip(String tid, String downloadUrl) {
        // Set before subscribing so it is already in place when onPasterDownloaded hands the item
        // to the callback.
        pasterItem.zipUrl = downloadUrl;
        // The catalog delivers a value/error pair; both outcomes go to onPasterDownloaded.
        catalog.downloadPaster(tid, downloadUrl).subscribe((val, ex) -> onPasterDownloaded(tid, downloadUrl, val, ex));
    }

    private void cacheMusicFile(String tid, String downloadUrl) {
        // Errors are tracked and reported to topicCallback as a failure.
        catalog.getCache().addFileToCache(7, tid, downloadUrl)
                .subscribe(
                        (val) -> onMusicDownloaded(val),
                        (ex) -> {
                            trackMusicError(tid, downloadUrl, ex);
                            topicCallback.templateParseFail("资源加载失败");
                        }
                );
    }

    /**
     * Records a failed music cache with the tracker, tagged with the topic id and download URL.
     */
    static final void trackMusicError(String tid, String downloadUrl, Throwable throwable) throws Exception {
        MediaModuleTracker.TRACKER.onMergeEvent(7, tid, downloadUrl, throwable);
    }

    private void onMusicFileReady(File file) {
        musicInfo.filePath = file.getAbsolutePath();
        // The MusicInfo given to onMusicSucess is the instance fillMusicInfo built, now with its
        // local path.
        musicInfo.state = 0;
        topicCallback.onMusicSucess(musicInfo);
    }

    /**
     * On a null value a tracker event is sent and the callback is told of the failure.
     */
    final void onPasterDownloaded(String tid, String downloadUrl, PasterItemBean value, Throwable throwable) throws Exception {
        // On success the shared pasterItem is completed; its cover comes from the topicModel field
        // stored by handleTemplateResult.
        if (value != null) {
            pasterItem.tid = tid;
            pasterItem.status = 1;
            pasterItem.zipPath = value.zipPath;
            pasterItem.url = downloadUrl;
            pasterItem.coverUrl = topicModel.logoUrl;
            topicCallback.onFacePasterSucess(pasterItem);
        }else {
            MediaModuleTracker.TRACKER.onMergeEvent(9, tid, downloadUrl, throwable);
            topicCallback.templateParseFail("资源加载失败");
        }
    }

    public void destory() {

    }

    /**
     * Receives the DataService result as a value/error pair and dispatches it.
     */
    final void onTopicLoaded(TopicModel value, Throwable throwable) {
        handleTemplateResult(value, throwable);
    }

    /**
     * Returns at once; the topic arrives asynchronously in onTopicLoaded, and every outcome is
     * reported only through topicCallback.
     */
    public void loadTopic(String sourceId) {
        dataService
                .getTopicModel(sourceId)
                .subscribe((val, ex) -> onTopicLoaded(val, ex));
    }

    /**
     * Receives each load's outcome: onMusicSucess for type "7", onFacePasterSucess for type "5",
     * and templateParseFail when the topic is missing or a download or cache step fails.
     */
    public interface TopicCallback {
        void templateParseReady(RecordTemplateParser.TemplateModel templateModel);

        void templateParseFail(String message);

        void onMusicSucess(MusicInfo musicInfo);

        void onFacePasterSucess(PasterItemBean zipPasterItem);

    }

    /**
     * Entry point for a successfully cached music file from cacheMusicFile.
     */
    final void onMusicDownloaded(File val) {
        onMusicFileReady(val);
    }
}
