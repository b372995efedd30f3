/*
 * Sends the media module's server calls. Uploads wrap an asynchronous uploader task in a Single.
 * Gateway calls turn a parameter map into a JSON request, send it synchronously on the io
 * scheduler and bind the data object to a model type. Public methods only fill the map and choose
 * the API name. They then either return the Single, some of them switched to the main thread, or
 * pass the outcome to a listener through requestFor or a main-looper Handler. The shared instance
 * holds the application context that request hands to Mtop.
 */
package com.taobao.taopai.business.request;

import com.taobao.taopai.business.request.inputRecommendTag.InputRecommendTagModel;
import com.taobao.taopai.business.request.kfc.KfcModel;
import com.taobao.taopai.business.request.tag.TagModel;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.taopai.business.module.upload.UploaderTask;
import com.taobao.taopai.business.module.upload.UploaderTaskException;
import com.taobao.taopai.business.project.VideoTagInfo;
import com.taobao.taopai.business.qianniu.request.AddVideoParams;
import com.taobao.taopai.business.qianniu.request.AddVideoResultModel;
import com.taobao.taopai.business.qianniu.request.BindGoodsVideoResultModel;
import com.taobao.taopai.business.bean.share.TagResultModel;
import com.taobao.taopai.business.qianniu.upload.UploadParams;
import com.taobao.taopai.business.request.base.MtopRequestListener;
import com.taobao.taopai.business.request.paster.MaterialContent;
import com.taobao.taopai.business.request.paster.MaterialType;
import com.taobao.taopai.business.request.paster.MaterialTypeList;
import com.taobao.taopai.business.request.paster.PasterData;
import com.taobao.taopai.business.request.paster.PasterType;
import com.taobao.taopai.business.request.recordtag.TagListModel;
import com.taobao.taopai.business.request.topic.TopicModel;
import com.taobao.taopai.business.music2.request.category.MusicCategoryModel;
import com.taobao.taopai.business.music2.request.like.MusicLikeModel;
import com.taobao.taopai.business.music2.request.list.MusicListLikeModel;
import com.taobao.taopai.business.music2.request.list.MusicListTagModel;
import com.taobao.taopai.business.music2.request.url.MusicUrlModel;
import com.taobao.taopai.business.request.share.GoodsDetailQueryResult;
import com.taobao.taopai.business.request.share.GoHiPublishData;
import com.taobao.taopai.business.request.share.MaterialSaveResult;
import com.taobao.taopai.business.request.share.VideoSaveResult;
import com.taobao.taopai.business.request.weitao.WeitaoRemainModel;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.uploader.export.UploaderCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * The media module's server calls: files go through the uploader, requests through the API
 * gateway; each answer is bound to its model.
 */
public class DataService {

    /**
     * Gateway API names; request sends each of them with VERSION as its version.
     */
    static final String API_PUBLISH = "mtop.taopai.share.publish";
    static final String API_SAVE_VIDEO = "mtop.taopai.share.video.save";
    static final String API_SAVE_MATERIAL = "mtop.taopai.share.material.save";
    static final String API_ADD_VIDEO = "mtop.taopai.qianniu.video.add";
    static final String API_BIND_GOODS_VIDEO = "mtop.taopai.qianniu.goods.video.bind";
    static final String API_GOODS_DETAILS = "mtop.taopai.share.goods.details";
    static final String API_WEITAO_REMAIN = "mtop.taopai.share.weitao.remain";
    static final String API_SHOP_TAGS = "mtop.taopai.qianniu.shop.tags";
    static final String API_VIDEO_TAGS = "mtop.taopai.share.video.tags";
    static final String VERSION = "1.0";

    /**
     * Business type given to the uploader for images; videos take theirs from the caller.
     */
    static final String BIZ_CODE_IMAGE = "taopai_cover";

    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static DataService instance;

    /**
     * Application context that request passes to Mtop.instance; null until a getInstance call
     * supplies a non-null context.
     */
    private Context context;

    public DataService() {
    }

    public static synchronized DataService getInstance(@Nullable Context context) {
        if (instance == null) {
            instance = new DataService();
        }
        // Only the first non-null context is kept, and only its application context, so later
        // callers cannot replace it and no activity is held; calls with null leave it unchanged.
        if (context != null && instance.context == null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Leaves the stored context as it is, so it stays null if no caller has supplied one yet.
     */
    public static DataService getInstance() {
        return getInstance(null);
    }

    // --- uploads

    /**
     * Each progress value goes to progress, which completes once the file is up; a failure ends
     * only the returned Single.
     */
    public Single<ITaskResult> uploadVideo(String path, String bizCode, @Nullable Observer<Integer> progress) {
        // The caller's bizCode becomes the task's business type.
        return upload(UploaderTask.newBuilder().setFilePath(path).setBizType(bizCode).build(), progress);
    }

    /**
     * Images always go with BIZ_CODE_IMAGE as their business type.
     */
    public Single<ITaskResult> uploadImage(String path, @Nullable Observer<Integer> progress) {
        return upload(UploaderTask.newBuilder().setFilePath(path).setBizType(BIZ_CODE_IMAGE).build(), progress);
    }

    /**
     * Single.create is lazy: nothing is uploaded until subscription, and each subscriber starts
     * its own upload of the same task object.
     */
    private Single<ITaskResult> upload(final IUploaderTask task, @Nullable final Observer<Integer> progress) {
        return Single.create(emitter -> {
            // Disposing the Single passes the task to cancelAsync; a later onCancel is then
            // dropped by tryOnError, because the emitter is already disposed.
            emitter.setCancellable(() -> UploaderCreator.b().cancelAsync(task));
            UploaderCreator.b().uploadAsync(task, new ITaskListener() {
                @Override
                public void onSuccess(IUploaderTask t, ITaskResult result) {
                    if (progress != null) {
                        // onComplete goes to the progress observer before onSuccess, so it sees
                        // its end before the Single's subscriber gets the result.
                        progress.onComplete();
                    }
                    emitter.onSuccess(result);
                }

                @Override
                public void onFailure(IUploaderTask t, TaskError error) {
                    // tryOnError, unlike onError, does not send the error to the global RxJava
                    // error handler when the Single has already been disposed.
                    emitter.tryOnError(new UploaderTaskException(error));
                }

                @Override
                public void onProgress(IUploaderTask t, int value) {
                    if (progress != null) {
                        progress.onNext(value);
                    }
                }

                @Override
                public void onStart(IUploaderTask t) {
                }

                @Override
                public void onCancel(IUploaderTask t) {
                    // A cancelled task ends the Single with CancellationException; start, pause,
                    // resume and wait need no action.
                    emitter.tryOnError(new CancellationException());
                }

                @Override
                public void onPause(IUploaderTask t) {
                }

                @Override
                public void onResume(IUploaderTask t) {
                }

                @Override
                public void onWait(IUploaderTask t) {
                }
            }, new Handler(Looper.getMainLooper()));
        });
    }

    // --- publishing

    private static Map<String, Object> toPublishParams(ShareVideoInfo info) {
        // publish, saveVideo and saveMaterial all send this same map; HashMap keeps null fields,
        // and fastjson leaves null map entries out of the JSON by default.
        Map<String, Object> params = new HashMap<>();
        params.put("session", info.session);
        params.put("title", info.mTitle);
        params.put("content", info.mContent);
        params.put("fileId", info.fileId);
        params.put("videoUrl", info.fileUrl);
        params.put("coverUrl", info.coverUrl);
        params.put("duration", info.mDuration);
        params.put("width", info.width);
        params.put("height", info.height);
        params.put("itemIds", info.itemIds);
        params.put("tags", info.mTags);
        params.put("tagName", info.tagName);
        params.put("rippleType", info.rippleType);
        params.put("bizCode", info.mUploadVideoBizCode);
        params.put("bizType", info.mBizType);
        params.put("bizScene", info.bizScene);
        params.put("srcScene", info.srcScene);
        params.put("templateId", info.templateId);
        params.put("topicId", info.topicId);
        params.put("topicBizId", info.topicBizId);
        params.put("topicBizType", info.topicBizType);
        params.put("activityId", info.activityId);
        params.put("publishWeitao", info.publishWeitao);
        params.put("aiRecommend", info.aiRecommend);
        params.put("extendParams", info.extendParams);
        return params;
    }

    public Single<Response<GoHiPublishData>> publish(ShareVideoInfo info) {
        // The TypeReference resolves to the plain GoHiPublishData class; the bound data is then
        // wrapped with its API name by toResponse.
        return request(API_PUBLISH, toPublishParams(info), new TypeReference<GoHiPublishData>() {}.getType())
                .map(data -> toResponse(API_PUBLISH, (GoHiPublishData) data));
    }

    /**
     * Hands back the bare result; like publish, saveMaterial, addVideo and bindGoodsVideo it has
     * no observeOn, so subscribers are called on an io thread.
     */
    public Single<VideoSaveResult> saveVideo(ShareVideoInfo info) {
        return request(API_SAVE_VIDEO, toPublishParams(info), VideoSaveResult.class)
                .map(data -> (VideoSaveResult) data);
    }

    /**
     * Same parameters as publish under another API; the result is wrapped with the API name, as in
     * publish.
     */
    public Single<Response<MaterialSaveResult>> saveMaterial(ShareVideoInfo info) {
        return request(API_SAVE_MATERIAL, toPublishParams(info), MaterialSaveResult.class)
                .map(data -> toResponse(API_SAVE_MATERIAL, (MaterialSaveResult) data));
    }

    /**
     * Only fileId, title, description and groupId of the params are sent.
     */
    public Single<AddVideoResultModel> addVideo(AddVideoParams params) {
        Map<String, Object> map = new HashMap<>();
        map.put("fileId", params.fileId);
        map.put("title", params.title);
        map.put("description", params.description);
        map.put("groupId", params.groupId);
        return request(API_ADD_VIDEO, map, AddVideoResultModel.class)
                .map(data -> (AddVideoResultModel) data);
    }

    /**
     * uploadParams must be non-null, since its fields are read directly; the tag list is sent as a
     * JSON array of its objects.
     */
    public Single<BindGoodsVideoResultModel> bindGoodsVideo(String fileId, UploadParams uploadParams,
                                                            List<VideoTagInfo> tagInfos, String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("fileId", fileId);
        map.put("itemId", uploadParams.mItemId);
        map.put("title", uploadParams.mTitle);
        map.put("coverUrl", uploadParams.mCoverUrl);
        map.put("bizType", uploadParams.mBizType);
        map.put("tags", tagInfos);
        map.put("userId", userId);
        return request(API_BIND_GOODS_VIDEO, map, BindGoodsVideoResultModel.class)
                .map(data -> (BindGoodsVideoResultModel) data);
    }

    // --- the publish page

    public Single<GoodsDetailQueryResult> queryGoodsDetails(String[] itemIds) {
        Map<String, Object> map = new HashMap<>();
        // Ids go as one comma-joined string: {"11", "22"} becomes "11,22", an empty array becomes
        // "", and a null array leaves a null entry.
        map.put("itemIds", itemIds == null ? null : android.text.TextUtils.join(",", itemIds));
        return request(API_GOODS_DETAILS, map, GoodsDetailQueryResult.class)
                .map(data -> (GoodsDetailQueryResult) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    // --- materials of the content server (filters, stickers, templates)

    static final String API_MATERIAL_TYPES = "mtop.taopai.material.category.list";
    static final String API_MATERIAL_LIST = "mtop.taopai.material.list";
    static final String API_MATERIAL_PAGE = "mtop.taopai.material.page";
    static final String API_MATERIAL_DETAIL = "mtop.taopai.material.detail";
    static final String API_RECORD_TAGS = "mtop.taopai.record.tag.list";
    static final String API_TOPIC = "mtop.taopai.topic.material";

    /**
     * The material of the topic with the given source id.
     */
    public Single<TopicModel> getTopicModel(String sourceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("sourceId", sourceId);
        // The topic's material is looked up by its source id alone.
        return request(API_TOPIC, map, TopicModel.class)
                .map(data -> (TopicModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The tags a recording may be given; the listener hears on the main thread.
     */
    public void requestTagList(MtopRequestListener<TagListModel> listener) {
        // Sends an empty parameter map, which serialises as {}.
        requestFor(API_RECORD_TAGS, new HashMap<String, Object>(), TagListModel.class, listener);
    }

    /**
     * Categories of a template's materials; affId, bizLine, templateId and version are sent as
     * given.
     */
    public Single<List<MaterialType>> getMaterialTypes(int affId, String bizLine, long templateId, int version) {
        Map<String, Object> map = new HashMap<>();
        map.put("affId", affId);
        map.put("bizLine", bizLine);
        map.put("templateId", templateId);
        map.put("version", version);
        // Unwraps the list from its holder; RxJava 2 does not allow null values, so a missing
        // result list fails the Single with a NullPointerException instead of emitting null.
        return request(API_MATERIAL_TYPES, map, MaterialTypeList.class)
                .map(data -> ((MaterialTypeList) data).result)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<PasterData> getPasterData(String bizLine, int pageNo, int pageSize, int affId, long templateId, long categoryId) {
        Map<String, Object> map = new HashMap<>();
        map.put("bizLine", bizLine);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("affId", affId);
        map.put("templateId", templateId);
        map.put("categoryId", categoryId);
        // One page of a single category of a template, chosen by pageNo and pageSize.
        return request(API_MATERIAL_LIST, map, PasterData.class)
                .map(data -> (PasterData) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<PasterData> getPasterList(int affId, int pageNo, int pageSize, PasterType type) {
        Map<String, Object> map = new HashMap<>();
        map.put("affId", affId);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        // type must be non-null; its type string ("filter" unless changed) picks the kind of
        // materials.
        map.put("type", type.type);
        return request(API_MATERIAL_PAGE, map, PasterData.class)
                .map(data -> (PasterData) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The material is looked up by its tid alone.
     */
    public Single<MaterialContent> getMaterialContent(String tid) {
        Map<String, Object> map = new HashMap<>();
        map.put("tid", tid);
        return request(API_MATERIAL_DETAIL, map, MaterialContent.class)
                .map(data -> (MaterialContent) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The listener hears on the main thread.
     */
    public void queryWeitaoRemain(String needIdentity, String needRemain, final MtopRequestListener<WeitaoRemainModel> listener) {
        Map<String, Object> map = new HashMap<>();
        map.put("needIdentity", needIdentity);
        map.put("needRemain", needRemain);
        // Unlike requestFor, the Single is not switched to the main thread; each outcome is posted
        // to this Handler instead, with the same split into success, business failure and system
        // failure.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The Disposable is not kept, so the request cannot be cancelled and the listener is
        // called whatever happens meanwhile.
        request(API_WEITAO_REMAIN, map, WeitaoRemainModel.class).subscribe(
                data -> handler.post(() -> listener.onSuccess((WeitaoRemainModel) data)),
                error -> handler.post(() -> {
                    MtopResponse response = error instanceof ResponseException ? ((ResponseException) error).response : null;
                    if (response == null || response.isSystemError()) {
                        listener.onSystemFailure(response);
                    } else {
                        listener.onFailure(response);
                    }
                }));
    }

    static final String API_TAG_DATA = "mtop.taopai.tag.data";
    static final String API_TAG_CHECK = "mtop.taopai.tag.check";
    static final String API_TAG_INPUT_RECOMMEND = "mtop.taopai.tag.input.recommend";

    /**
     * Both the business name and the item id are sent as given.
     */
    public Single<TagModel> getTagData(String bizName, String itemId) {
        Map<String, Object> params = new HashMap<>();
        params.put("bizName", bizName);
        params.put("itemId", itemId);
        return request(API_TAG_DATA, params, TagModel.class).map(data -> (TagModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The tag list goes as a JSON array for the server to check.
     */
    public Single<KfcModel> checkTagContent(String bizName, ArrayList<String> tags) {
        Map<String, Object> params = new HashMap<>();
        params.put("bizName", bizName);
        params.put("tags", tags);
        return request(API_TAG_CHECK, params, KfcModel.class).map(data -> (KfcModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The typed keyword is the only parameter.
     */
    public Single<InputRecommendTagModel> getInputRecommendTags(String keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        return request(API_TAG_INPUT_RECOMMEND, params, InputRecommendTagModel.class)
                .map(data -> (InputRecommendTagModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends an empty map, so the answer depends only on the session.
     */
    public Single<TagResultModel> getShopTags() {
        return request(API_SHOP_TAGS, new HashMap<String, Object>(), TagResultModel.class)
                .map(data -> (TagResultModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<TagResultModel> requestTagResult(Map<String, String> params) {
        // Copies the string map into an Object map, because request takes one; the caller's map is
        // left as it is.
        return request(API_VIDEO_TAGS, new HashMap<String, Object>(params), TagResultModel.class)
                .map(data -> (TagResultModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    // --- the music picker: answers come back on the main thread

    static final String API_MUSIC_CATEGORIES = "mtop.taopai.music.category.list";
    static final String API_MUSIC_LIST = "mtop.taopai.music.list";
    static final String API_MUSIC_URL = "mtop.taopai.music.url";
    static final String API_MUSIC_LIKE = "mtop.taopai.music.like";
    static final String API_MUSIC_UNLIKE = "mtop.taopai.music.unlike";
    static final String API_MUSIC_LIKE_LIST = "mtop.taopai.music.like.list";
    /**
     * Fixed page size for both music lists; callers choose only the page number.
     */
    static final int MUSIC_PAGE_SIZE = 20;

    /**
     * The channel id is the only parameter.
     */
    public Single<MusicCategoryModel> requestMusicCategories(int channelId) {
        Map<String, Object> map = new HashMap<>();
        map.put("channelId", channelId);
        return request(API_MUSIC_CATEGORIES, map, MusicCategoryModel.class)
                .map(data -> (MusicCategoryModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<MusicListTagModel> getMusicList(int categoryId, int page, int channelId) {
        Map<String, Object> map = new HashMap<>();
        // The category id is sent under the key tag.
        map.put("tag", categoryId);
        map.put("pageNo", page);
        map.put("pageSize", MUSIC_PAGE_SIZE);
        map.put("channelId", channelId);
        return request(API_MUSIC_LIST, map, MusicListTagModel.class)
                .map(data -> (MusicListTagModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * musicId and type are sent as given.
     */
    public Single<MusicUrlModel> getMusicUrl(String musicId, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("musicId", musicId);
        map.put("type", type);
        return request(API_MUSIC_URL, map, MusicUrlModel.class)
                .map(data -> (MusicUrlModel) data)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * likeMusic and unlikeMusic send the same keys and differ only in their API name.
     */
    public void likeMusic(MtopRequestListener<MusicLikeModel> listener, String musicId, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("musicId", musicId);
        map.put("type", type);
        requestFor(API_MUSIC_LIKE, map, MusicLikeModel.class, listener);
    }

    public void unlikeMusic(MtopRequestListener<MusicLikeModel> listener, String musicId, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("musicId", musicId);
        map.put("type", type);
        requestFor(API_MUSIC_UNLIKE, map, MusicLikeModel.class, listener);
    }

    /**
     * Same paging keys as getMusicList, without a category.
     */
    public void requestLikeMusicList(MtopRequestListener<MusicListLikeModel> listener, int page, int channelId) {
        Map<String, Object> map = new HashMap<>();
        map.put("pageNo", page);
        map.put("pageSize", MUSIC_PAGE_SIZE);
        map.put("channelId", channelId);
        requestFor(API_MUSIC_LIKE_LIST, map, MusicListLikeModel.class, listener);
    }

    /**
     * The listener hears on the main thread: the data, a business failure, or (no answer, or a
     * system error) a system failure.
     */
    private <T> void requestFor(String api, Map<String, Object> map, Class<T> type, final MtopRequestListener<T> listener) {
        // Switches to the main thread before either callback; type.cast checks the bound object
        // against the class the request was parsed into.
        request(api, map, type).observeOn(AndroidSchedulers.mainThread()).subscribe(
                data -> listener.onSuccess(type.cast(data)),
                error -> {
                    // A ResponseException with a business error goes to onFailure with its
                    // response; a system error goes to onSystemFailure with its response; a
                    // missing response, or any other exception such as a JSON parse error, goes to
                    // onSystemFailure with null.
                    MtopResponse response = error instanceof ResponseException ? ((ResponseException) error).response : null;
                    if (response == null || response.isSystemError()) {
                        listener.onSystemFailure(response);
                    } else {
                        listener.onFailure(response);
                    }
                });
    }

    /**
     * Wraps bound data with the API that produced it, so a caller holding a Response can tell
     * which call it answers.
     */
    private static <T> Response<T> toResponse(String api, T data) {
        Response<T> response = new Response<>();
        response.api = api;
        response.data = data;
        return response;
    }

    /**
     * Sends one gateway request off the calling thread; a failed answer fails the Single.
     */
    Single<Object> request(final String api, final Map<String, Object> params, final Type type) {
        // fromCallable runs once per subscription, so each subscribe sends a new request; the
        // blocking syncRequest runs on an io-pool thread because of subscribeOn.
        return Single.fromCallable(() -> {
            MtopRequest request = new MtopRequest();
            request.setApiName(api);
            request.setVersion(VERSION);
            request.setNeedEcode(true);
            // All parameters go as one JSON object string.
            request.setData(JSON.toJSONString(params));
            MtopResponse response = Mtop.instance(context).build(request, null).syncRequest();
            // A null response, or one that is not an API success, fails the Single with a
            // ResponseException carrying it, which requestFor and queryWeitaoRemain inspect.
            if (response == null || !response.isApiSuccess()) {
                throw new ResponseException(response);
            }
            // The data JSON object is turned back into text and bound to type by fastjson; a
            // response with no data object gives null here.
            Object data = response.getDataJsonObject() == null
                    ? null : JSON.parseObject(response.getDataJsonObject().toString(), type);
            // A successful answer without data also fails, with the response attached; this keeps
            // null out of the Single, which RxJava 2 does not allow.
            if (data == null) {
                throw new ResponseException(response);
            }
            return data;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * A request the gateway did not answer with success.
     */
    public static class ResponseException extends Exception {
        /**
         * The gateway answer, or null when none came back; listeners receive it as it is.
         */
        public final MtopResponse response;

        public ResponseException(MtopResponse response) {
            // The message is retCode, a colon and retMsg, or "no response" when there was none.
            super(response == null ? "no response" : response.getRetCode() + ": " + response.getRetMsg());
            this.response = response;
        }
    }
}
