/*
 * Holds the state of the publish screen. A PublishOptions1 collects title, description, topic,
 * location, the save-to-gallery flag and the Weitao push flag, and goods come from one of three
 * sources. Goods passed in through params take precedence, then goods items in link-item mode,
 * then good cards; getSanitizedGoodsIds and getDisplayedGoodsCount both follow that order.
 * Asynchronous goods-detail queries only run between onPostResume, which creates the disposable
 * container, and onPause, which disposes and clears it. setProject can replace the options with
 * ones stored in a project, and save writes the current options back to that project.
 */
package com.taobao.taopai.business.share;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.upload.GoodsListItemModel;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.project.json.PublishOptions1;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.challenge.TopicInfo;
import com.taobao.taopai.business.request.location.LocationInfo;
import com.taobao.taopai.business.request.share.GoodsDetail;
import com.taobao.taopai.business.request.share.GoodsDetailQueryResult;
import com.taobao.taopai.business.request.weitao.WeitaoRemainModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishModel extends BaseObservable {

    private final Context context;
    private TaopaiParams params;
    private final DataService dataService;

    /**
     * Seeded from params in the constructor. It is replaced wholesale by setProject when the
     * project already carries options, so values set before setProject are lost in that case.
     */
    @NonNull
    private PublishOptions1 publishOptions;

    private List<GoodCard> goodCards;
    private ArrayList<GoodsListItemModel> goodsItems;
    /**
     * Comma-separated item ids. It is only stored and counted here and does not feed
     * getSanitizedGoodsIds.
     */
    private String itemIds;

    /**
     * Stays empty until updateWeitaoRemain runs. Several checks below pass this identity to params
     * or compare it to the empty string.
     */
    private String weitaoIdentity = "";
    private int weitaoCount = 0;

    private Project project;

    /**
     * Filled asynchronously by queryGoodsDetails, and null until a query returns a result.
     */
    private GoodsDetail[] goodsDetails;

    /**
     * Null before the first onPostResume and after each onPause. Queries check this so that no
     * work starts or reports while the screen is paused.
     */
    private CompositeDisposable disposables;

    public PublishModel(final Context context, TaopaiParams params, DataService dataService) {
        this.publishOptions = new PublishOptions1();
        this.context = context;
        this.params = params;
        this.dataService = dataService;
        publishOptions.saveToDCIM = params.isShareSave();
        publishOptions.topicId = params.topicId;
        publishOptions.topicName = params.topicTitle;
    }

    /**
     * Returns only the non-empty ids of non-null cards, or null rather than an empty array when
     * none survive. For example, cards with ids "a" and "" plus a null entry give ["a"].
     */
    private String[] getGoodCardIds() {
        if (goodCards != null && getGoodCardCount() != 0) {
            ArrayList<String> sanitizedGoodsList = new ArrayList<String>();
            for (GoodCard good : goodCards) {
                if (good != null && !TextUtils.isEmpty(good.getId())) {
                    sanitizedGoodsList.add(good.getId());
                }
            }

            if (!sanitizedGoodsList.isEmpty()) {
                return sanitizedGoodsList.toArray(new String[0]);
            }
        }
        return null;
    }

    private String[] getGoodsItemIds() {
        if (getGoodsItemCount() != 0) {
            ArrayList<String> sanitizedGoodsList = new ArrayList<String>();
            for (GoodsListItemModel good : goodsItems) {
                if (good != null && !TextUtils.isEmpty(good.itemId)) {
                    sanitizedGoodsList.add(good.itemId);
                }
            }

            if (!sanitizedGoodsList.isEmpty()) {
                return sanitizedGoodsList.toArray(new String[0]);
            }
        }
        return null;
    }

    public void onLoad() {

    }

    /**
     * Uses the same precedence as getDisplayedGoodsCount: external goods, then link-item goods,
     * then good cards. Any branch may return null when it has no usable ids.
     */
    public String[] getSanitizedGoodsIds() {
        if (getSelectedGoodsCount() > 0) {
            return params.getSanitizedGoodsList();
        } else if (isLinkItemMode()) {
            return getGoodsItemIds();
        } else {
            return getGoodCardIds();
        }
    }

    @NonNull
    public PublishOptions1 getPublishOptions() {
        return publishOptions;
    }

    public LocationInfo getLocationInfo() {
        return publishOptions.locationInfo;
    }

    /**
     * Returns null for any index at or past the loaded count, which includes every index while no
     * details are loaded (count 0). Negative indexes are not handled here.
     */
    public GoodsDetail getGoodsDetail(int index) {
        return index >= getGoodsDetailCount() ? null : goodsDetails[index];
    }

    public void setTopic(TopicInfo info) {
        // A null topic clears both the name and the id.
        final String topicTitle = info != null ? info.title : null;
        final String topicId = info != null ? info.id:null;
        publishOptions.topicName = topicTitle;
        publishOptions.topicId = topicId;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        publishOptions.locationInfo = locationInfo;
    }

    public void queryGoodsDetails(final Consumer<Throwable> callback) {
        // Returns without calling the callback when params hold no goods or the model is paused.
        // Callers therefore get no signal in those cases.
        if (!params.hasGoodsList() || disposables == null) {
            return;
        }

        final String[] goodsList = params.getSanitizedGoodsList();
        // The BiConsumer gets either a result or an error. A null result keeps whatever details
        // were loaded before.
        Disposable disposable = dataService.queryGoodsDetails(goodsList)
            .subscribe(new BiConsumer<GoodsDetailQueryResult, Throwable>() {
                @Override
                public void accept(GoodsDetailQueryResult result, Throwable error) throws Exception {
                    if (result != null) {
                        goodsDetails = result.result;
                    }
                    // The callback is skipped if onPause ran while the query was in flight. On
                    // success it receives a null error.
                    if (callback != null && disposables != null) {
                        callback.accept(error);
                    }
                }
            });
        disposables.add(disposable);
    }

    /**
     * Expects a non-null model. The reported identity decides, through params, whether pushing to
     * Weitao starts switched on, and it overrides any earlier setPushToWeitao choice.
     */
    public void updateWeitaoRemain(WeitaoRemainModel model) {
        weitaoIdentity = model.identity;
        weitaoCount = model.getWeitaoCount();
        publishOptions.pushToWeitao = params.isDefaultPublishWeitao(weitaoIdentity);
    }

    public void setVideoDesc(@NonNull CharSequence desc) {
        publishOptions.videoDesc = desc.toString();
    }

    public void setGoodCards(List<GoodCard> goodCards){
        this.goodCards = goodCards;
    }

    public void setVideoTitle(@NonNull CharSequence title) {
        publishOptions.videoTitle = title.toString();
    }

    public String getVideoTitle() {
        return publishOptions.videoTitle;
    }

    public void setPushToWeitao(boolean enable) {
        publishOptions.pushToWeitao = enable;
    }

    public boolean isSaveEnabled() {
        return publishOptions.saveToDCIM;
    }

    public int getItemIdCount() {
        // String.split drops trailing empty pieces, so "1,2,3" counts 3 and "1,2," counts 2.
        return TextUtils.isEmpty(itemIds) ? 0 : itemIds.split(",").length;
    }

    public int getGoodsDetailCount() {
        return goodsDetails != null ? goodsDetails.length : 0;
    }

    public int getGoodCardCount() {
        return goodCards != null ? goodCards.size() : 0;
    }

    /**
     * Nothing caps the card list at the maximum, so 8 cards give 6 - 8 = -2.
     */
    public int getRemainingGoodCardSlots() {
        return getMaxGoodCards() - getGoodCardCount();
    }

    public int getMaxGoodCards() {
        return 6;
    }

    public int getGoodsItemCount() {
        return goodsItems != null ? goodsItems.size() : 0;
    }

    /**
     * SDK 接口传入商品个数,优先
     * Number Of Goods From External
     *
     * @return 0: means no goods count from external
     */
    public int getSelectedGoodsCount() {
        return params.getSanitizedGoodsCount();
    }

    /**
     * Bindable for data binding. The count shown follows the same source order as
     * getSanitizedGoodsIds.
     */
    @Bindable
    public int getDisplayedGoodsCount() {
        int selectedGoodsCount = getSelectedGoodsCount();
        if(selectedGoodsCount>0){
            return selectedGoodsCount;
        }else{
            if(isLinkItemMode()){
                return getGoodsItemCount();
            }
            else{
                return getGoodCardCount();
            }
        }
    }

    /**
     * @return 请参照 {@link PublishOptions1#topicId} {@link TaopaiParams#topicId}
     */
    public String getTopicId(){
        return  publishOptions.topicId;
    }

    public String getTopicName(){
        return publishOptions.topicName;
    }

    @Nullable
    public String getVideoDesc() {
        return publishOptions.videoDesc;
    }

    /**
     * get Title To Display
     */
    public String getDisplayTitle() {
        if (isSpecialUserType()) {
            return publishOptions.videoTitle;
        } else if (params.isQnaTopic()) {
            return params.topicTitle;
        } else {
            return getVideoDesc();
        }

    }

    public String getItemIds() {
        return itemIds;
    }

    public void setItemIds(String itemIds) {
        this.itemIds = itemIds;
    }

    public void setCoverImagePath(String coverImagePath) {
        // An empty path is ignored, so the old path and its file are kept.
        if (TextUtils.isEmpty(coverImagePath)) {
            return;
        }
        // The previous cover file is deleted only when the new path differs, so setting the same
        // path twice keeps the file. Delete failures are ignored, and the new path is stored
        // regardless.
        if (!TextUtils.isEmpty(params.coverImagePath) && !params.coverImagePath.equals(coverImagePath)) {
            File f = new File(params.coverImagePath);
            try {
                if (f.exists()) {
                    f.delete();
                }
            } catch (Throwable throwable) {
                throwable.toString();
            }
        }

        params.coverImagePath = coverImagePath;
    }

    public void onDestroy() {

    }

    public void onPause() {
        // Requires an earlier onPostResume, since disposables starts out null. Disposing cancels
        // in-flight goods queries before their callbacks run.
        disposables.dispose();
        disposables = null;
    }

    public void onPostResume() {
        disposables = new CompositeDisposable();
    }

    public ArrayList<GoodsListItemModel> getGoodsItems() {
        return goodsItems;
    }

    public void save() {
        if (project != null) {
            ProjectCompat.setPublishOptions(project, publishOptions);
        }
    }

    public void setProject(Project project) {
        // The project's stored options win when present; otherwise the current options are kept
        // and get saved into this project later by save.
        PublishOptions1 publishOptions = ProjectCompat.getPublishOptions(project);
        if (publishOptions != null) {
            this.publishOptions = publishOptions;
        }
        this.project = project;
    }

    public void setSaveEnabled(boolean enable) {
        publishOptions.saveToDCIM = enable;
    }

    public boolean isPushToWeitao() {
        return publishOptions.pushToWeitao;
    }

    public boolean shouldPushToWeitao() {
        // Also false when the Weitao quota is known to be used up, even if the user left pushing
        // switched on.
        return publishOptions.pushToWeitao && !isWeitaoCountEmpty();
    }

    public boolean hasTopicName() {
        return !TextUtils.isEmpty(publishOptions.topicName);
    }

    public boolean isSpecialUserType() {
        return !params.isUserTypeNormal() && !params.isQnaTopic();
    }

    public boolean hasPublishVideoTags() {
        return params.hasPublishVideoTags(weitaoIdentity);
    }

    public boolean isPublishWeitaoMutable() {
        return params.isPublishWeitaoMutable(weitaoIdentity);
    }

    public boolean hasSmartRecommendation() {
        return params.hasSmartRecommendation(weitaoIdentity);
    }

    public boolean isWeitaoCountEmpty() {
        // Stays false while the identity is still "", so a count of 0 only counts as empty once
        // updateWeitaoRemain has supplied an identity.
        return weitaoCount <= 0 && !"".equals(weitaoIdentity);
    }

    public boolean hasGoodsDetails() {
        return goodsDetails != null;
    }

    public boolean isLinkItemMode() {
        // External goods always disable link-item mode. Otherwise a Qianniu link-item scene or a
        // seller identity turns it on.
        return !hasSanitizedGoods() && (params.isQianniuLinkItemScene() || TaopaiParams.isSeller(weitaoIdentity));
    }

    public boolean isGoodsItemsEmpty() {
        return goodsItems == null || goodsItems.isEmpty();
    }

    public boolean hasSanitizedGoods() {
        return getSelectedGoodsCount() > 0;
    }

    public boolean hasCoverImage() {
        return !TextUtils.isEmpty(params.coverImagePath);
    }

    @Deprecated
    public void updateParams(@NonNull TaopaiParams params) {
        this.params = params;
    }

    public void setGoodsItems(ArrayList<GoodsListItemModel> goodsItems) {
        this.goodsItems = goodsItems;
    }
}
