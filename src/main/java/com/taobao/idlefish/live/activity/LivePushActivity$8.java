package com.taobao.idlefish.live.activity;

import com.taobao.tblive_opensdk.TBLivePushCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * "添加宝贝"：弹层打开宝贝选择页，选好的宝贝经弹层回到 addItems
 */
final class LivePushActivity$8 implements TBLivePushCenter.GoodsClickListener {

    static final String SELECT_ITEMS_PATH = "/app/idleFish-F2e/fish-live/select-items.html?wh_weex=true";

    private final LivePushActivity activity;

    LivePushActivity$8(LivePushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddGoodsClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("fishPoolId", activity.mFishPoolId);
        activity.showWeexPopup(activity.getWeexUrl(SELECT_ITEMS_PATH), params);
    }
}
