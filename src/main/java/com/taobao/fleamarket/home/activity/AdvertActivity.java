/*
 * Splash ad screen. It takes its ad list from a static map, keyed by a long id passed in the
 * Intent, and hands the list to Advert with itself as the shower. Advert then calls showAdvert
 * with an asset type. The activity shows the created view, and it finishes when no view is created
 * or when a splash view reports it is done. Advert is cleared when the activity is destroyed.
 */
package com.taobao.fleamarket.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alimm.xadsdk.business.common.model.AdInfo;
import com.taobao.fleamarket.home.view.SplashScreenView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 独立的开屏广告页：展示广告列表的第一条，结束后关闭
 */
public class AdvertActivity extends Activity implements AdvertShower {

    /** 启动时按Intent里的"ad_info_list"取广告列表 */
    public static final Map<Long, List<AdInfo>> pendingAdLists = new ConcurrentHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove lets each list serve one launch only; a missing extra reads as id 0.
        List<AdInfo> list = pendingAdLists.remove(getIntent().getLongExtra("ad_info_list", 0));
        if (list == null || list.isEmpty()) {
            finish();
            return;
        }
        Advert.bindShower(this, this);
        Advert.onAdListLoaded(list, this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showAdvert(String assetType) {
        View view = Advert.createAdView(assetType);
        if (view == null) {
            finish();
            return;
        }
        // Views of any other type get no finish listener, so the activity stays open until
        // something else closes it.
        if (view instanceof SplashScreenView) {
            ((SplashScreenView) view).setOnFinishListener(new SplashScreenView.OnFinishListener() {
                @Override
                public void onFinish() {
                    finish();
                }
            });
        }
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Advert.clear();
    }
}
