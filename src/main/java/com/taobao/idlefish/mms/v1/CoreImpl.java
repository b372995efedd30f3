/*
 * Turns every selector request into one launch call. launch builds a URL for the media entry page,
 * opens it through a MediaResultFragment on the given or current activity, and maps the returned
 * intent into image and video lists for the ActionDone. The start methods differ only in where the
 * activity, mode, media and done callback come from: a Transaction, the Builder, or the current
 * activity from PActivityLifecycleContext. maxImgCount is read at each launch, so a change made
 * through getConfig applies to later launches. The outcome is RLT_DONE on an OK result, RLT_CANCEL
 * otherwise, and RLT_EXCEPT when the page could not be started.
 */
package com.taobao.idlefish.mms.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.idlefish.mms.Transaction;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.mms.ActionDone;
import com.taobao.idlefish.protocol.mms.MmsImg;
import com.taobao.idlefish.protocol.mms.MmsVideo;
import com.taobao.idlefish.protocol.mms.PMultiMediaSelector;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 把选择和编辑交给媒体模块：打开它的入口页（capture.html），带上模式、宝贝类型和已选的图片视频，
 * 它返回的图片（IMAGE_PATH）和视频（videoURL、coverImage）转成MmsImg、MmsVideo交给ActionDone
 */
class CoreImpl {

    static final String ENTRY_URL = "http://h5.m.taobao.com/taopai/capture.html";
    static final String BIZ_SCENE = "idlefish_publish";

    private final Config mConfig = new Config();

    Config getConfig() {
        return mConfig;
    }

    void startSelector(Activity activity, Transaction transaction) {
        // Uses the transaction's own ActionDone; startSelectorWithDone lets a caller pass a
        // different one.
        startSelectorWithDone(activity, transaction, transaction.actionDone);
    }

    void startSelectorWithDone(Activity activity, Transaction transaction, ActionDone actionDone) {
        // No preselected media is passed, so the page opens with nothing selected.
        launch(activity, transaction.mode, transaction.auctionType, transaction.params, null, null, actionDone);
    }

    void startSelectorWithMedia(Activity activity, Transaction transaction, int viewMode, List<MmsImg> imgs, List<MmsVideo> videos) {
        // viewMode takes the place of transaction.mode, so the page can reopen in another mode
        // with the media the caller passes.
        launch(activity, viewMode, transaction.auctionType, transaction.params, imgs, videos, transaction.actionDone);
    }

    void startSelectorFromContext(Context ctx, Transaction transaction) {
        // A context that is not an activity, such as the application, falls back to the current
        // activity from the lifecycle module; if that is null, launch reports RLT_EXCEPT.
        startSelector(ctx instanceof Activity ? (Activity) ctx : currentActivity(), transaction);
    }

    void continueSelector(Transaction transaction, int viewMode, List<MmsImg> preImgs, List<MmsVideo> preVideos) {
        // The activity always comes from the lifecycle module here, not from a caller.
        startSelectorWithMedia(currentActivity(), transaction, viewMode, preImgs, preVideos);
    }

    Builder builder(Context context, int mode) {
        return new Builder(context, mode);
    }

    private static Activity currentActivity() {
        return XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).getCurrentActivity();
    }

    /**
     * Collects optional inputs. start creates a new Transaction only to hold its params, so the
     * Builder's own mode, auctionType, media and the given ActionDone go to launch directly.
     */
    class Builder {
        private final Context context;
        private final int mode;
        private List<MmsImg> imgs;
        private List<MmsVideo> videos;
        private boolean editMainItem;
        private String auctionType = PMultiMediaSelector.AUCTION_TYPE_ITEM;

        Builder(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        Builder imgs(List<MmsImg> imgs) {
            this.imgs = imgs;
            return this;
        }

        Builder videos(List<MmsVideo> videos) {
            this.videos = videos;
            return this;
        }

        Builder editMainItem(boolean editMainItem) {
            this.editMainItem = editMainItem;
            return this;
        }

        Builder auctionType(String auctionType) {
            this.auctionType = auctionType;
            return this;
        }

        void start(ActionDone actionDone) {
            Transaction transaction = new Transaction();
            // edit_main_item is always sent, as "true" or "false", and launch turns it into a
            // query parameter.
            transaction.params.put("edit_main_item", String.valueOf(editMainItem));
            Activity activity = context instanceof Activity ? (Activity) context : currentActivity();
            launch(activity, mode, auctionType, transaction.params, imgs, videos, actionDone);
        }
    }

    private void launch(Activity activity, int mode, String auctionType, Map<String, String> params,
                        List<MmsImg> imgs, List<MmsVideo> videos, final ActionDone actionDone) {
        // With mode 1 and the default maximum of 9, the URL begins
        // ...capture.html?biz_scene=idlefish_publish&mode=1&max_select_count=9; the parameters
        // below are appended after these in order.
        Uri.Builder uri = Uri.parse(ENTRY_URL).buildUpon()
                .appendQueryParameter("biz_scene", BIZ_SCENE)
                .appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("max_select_count", String.valueOf(mConfig.maxImgCount));
        if (!TextUtils.isEmpty(auctionType)) {
            uri.appendQueryParameter("auction_type", auctionType);
        }
        // appendQueryParameter adds and never replaces, so a params key that repeats a fixed one,
        // such as mode, produces a second value in the URL.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uri.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // Existing media goes to the page as JSON arrays; empty or null lists are left out.
        if (imgs != null && !imgs.isEmpty()) {
            uri.appendQueryParameter("images", JSON.toJSONString(imgs));
        }
        if (videos != null && !videos.isEmpty()) {
            uri.appendQueryParameter("videos", JSON.toJSONString(videos));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        // The && short-circuits, so setPackage is called only on a real FragmentActivity. Limiting
        // the intent to this app's package means only a page inside the app can handle the URL;
        // any other activity leaves started false.
        boolean started = activity instanceof FragmentActivity && MediaResultFragment.start((FragmentActivity) activity,
                intent.setPackage(activity.getPackageName()), new MediaResultFragment.ResultListener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        if (actionDone == null) {
                            return;
                        }
                        // Any result other than OK, including a page closed with back, counts as
                        // cancel with no media.
                        if (resultCode != Activity.RESULT_OK) {
                            actionDone.onDone(PMultiMediaSelector.RLT_CANCEL, null, null);
                        } else {
                            actionDone.onDone(PMultiMediaSelector.RLT_DONE, images(data), videos(data));
                        }
                    }
                });
        // No page was opened, so no result will ever arrive; the callback hears RLT_EXCEPT right
        // away.
        if (!started && actionDone != null) {
            actionDone.onDone(PMultiMediaSelector.RLT_EXCEPT, null, null);
        }
    }

    private static List<MmsImg> images(Intent data) {
        List<MmsImg> list = new ArrayList<>();
        // IMAGE_PATH holds a JSON array of objects, and only each object's path field is kept; for
        // example, an array holding one object with path /a.jpg and one null yields a single
        // MmsImg whose localPath is /a.jpg.
        String json = data == null ? null : data.getStringExtra("IMAGE_PATH");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        JSONArray array = JSON.parseArray(json);
        for (int i = 0; i < array.size(); i++) {
            JSONObject obj = array.getJSONObject(i);
            if (obj == null) {
                continue;
            }
            MmsImg img = new MmsImg();
            img.localPath = obj.getString("path");
            list.add(img);
        }
        return list;
    }

    private static List<MmsVideo> videos(Intent data) {
        List<MmsVideo> list = new ArrayList<>();
        // At most one video is returned: it is built from videoURL, with coverImage as its cover,
        // and the list is empty when there is no videoURL.
        String path = data == null ? null : data.getStringExtra("videoURL");
        if (!TextUtils.isEmpty(path)) {
            MmsVideo video = new MmsVideo();
            video.localPath = path;
            video.coverPath = data.getStringExtra("coverImage");
            list.add(video);
        }
        return list;
    }
}
