package com.taobao.fleamarket.home.preload;

import android.app.Application;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.android.dinamicx.template.download.DXTemplateItem;
import com.taobao.android.remoteobject.datamange.DataSourceResponse;
import com.taobao.android.remoteobject.datamange.HomeResponseData;
import com.taobao.android.remoteobject.easy.MtopCache;
import com.taobao.android.remoteobject.easy.PreloadListener;
import com.taobao.android.remoteobject.easy.ReqContextConfig;
import com.taobao.android.remoteobject.easy.RespCallback;
import com.taobao.fleamarket.home.dx.home.container.repo.ContentDataSource;
import com.taobao.fleamarket.home.dx.home.recommend.repo.RequestConfig;
import com.taobao.fleamarket.home.dx.home.recommend.repo.RequestTypeEnum;
import com.taobao.fleamarket.home.dx.home.recommend.ui.HomeTabLayout;
import com.taobao.idlefish.dx.base.template.TemplateUtils;
import com.taobao.idlefish.dx.home.HomeDinamicXCenter;
import com.taobao.idlefish.init.PoplayerInitConfig;
import com.taobao.idlefish.protocol.api.annotations.Api;
import com.taobao.idlefish.protocol.net.ApiResponse;
import com.taobao.idlefish.protocol.preload.PPreload;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.recovery.Tools;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mtopsdk.mtop.domain.MtopRequest;

/**
 * Registered as the PPreload implementation; module lookups for that protocol resolve to this
 * class.
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.preload.PPreload")
public class PreloadImpl implements PPreload {
    public static final String TAG = "preloadHome";

    /**
     * Runs in the common phase after the listed modules are initialised, so preloading starts with
     * the app rather than when the home page opens.
     */
    @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.appinfo.PApplicationUtil", "com.taobao.idlefish.protocol.net.PApiContext"}, phase = "common", prefer = 98)
    public void init(Application app) {
        preloadHome();
    }

    public static final String HOME_TAB_LAYOUT = "HOME_TAB_LAYOUT";

    /**
     * Shared static map from a name to a view class. It is filled once in the static block below,
     * and any caller can still add to it.
     */
    public static HashMap<String, Class<? extends View>> viewClassesByName = new HashMap<>();

    static {
        viewClassesByName.put(HOME_TAB_LAYOUT, HomeTabLayout.class);
    }

    /**
     * Overrides nothing, so the cache behaviour is whatever the callback type provides by default.
     * Each request gets its own instance.
     */
    private static ContentDataSource.HomeMtopCacheConfigCallback createHomeCacheCallback() {
        return new ContentDataSource.HomeMtopCacheConfigCallback() {
        };
    }

    /**
     * Skipped entirely when the speed switch is off, so no request or pre-render happens then.
     */
    @Override
    public void preloadHome() {
        PIFSpeed speed = XModuleCenter.moduleForProtocol(PIFSpeed.class);
        // check down grade strategy
        if(!speed.homeDataPrefetchOpt()) return;

        // Cold and hot start are fetched on separate threads, so the two responses can arrive and
        // pre-render in either order.
        preloadByType(RequestTypeEnum.COLD_START);
        preloadByType(RequestTypeEnum.HOT_START);
    }

    /**
     * A null type is ignored. Every other call starts a new thread.
     */
    public void preloadByType(RequestTypeEnum requestType) {
        if (requestType == null) {
            return;
        }
        MtopCache.preloadLog(TAG, Api.mtop_taobao_wireless_home_xianyu_awesome_get.api, "preloadHome begin");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread when it runs, not when preloadByType is called.
                RequestConfig requestConfig = RequestConfig.latest;
                MtopRequest mtopRequest = new MtopRequest();
                mtopRequest.setApiName(Api.mtop_taobao_wireless_home_xianyu_awesome_get.api);
                mtopRequest.setVersion("5.0");
                mtopRequest.setNeedEcode(true);
                mtopRequest.setData(requestConfig.createRequestParams(requestType, null));

                MtopCache.preload(TAG, Tools.getMtopInstance(), mtopRequest, ReqContextConfig.latest, HomeResponseData.class, new PreloadListener<HomeResponseData>() {
                    @Override
                    public void onSuccess(RespCallback<HomeResponseData> callback, DataSourceResponse<HomeResponseData> response) {
                        MtopCache.preloadLog(TAG, Api.mtop_taobao_wireless_home_xianyu_awesome_get.api, "preloadHome respData container=" + response.data.container);
                        // Pre-rendering needs the container and its sections; otherwise the
                        // response is only logged.
                        if (response.data.container != null && response.data.container.sections != null) {
                            // Pre-render time is reported to the monitor in milliseconds, for
                            // example 1200 to 1350 gives 150.
                            long prerenderStart = System.currentTimeMillis();
                            preRenderHomeData(response.data);
                            MtopCache.preloadMonitor(TAG, Api.mtop_taobao_wireless_home_xianyu_awesome_get.api, System.currentTimeMillis() - prerenderStart);
                        }
                    }

                    @Override
                    public void onFailure(RespCallback<HomeResponseData> callback, ApiResponse errorResponse) {
                        MtopCache.preloadLog(TAG, Api.mtop_taobao_wireless_home_xianyu_awesome_get.api, "preloadHome failure");
                    }
                    @Override
                    public void onExpire(RespCallback<HomeResponseData> callback, ApiResponse cacheResp) {
                        MtopCache.preloadLog(TAG, Api.mtop_taobao_wireless_home_xianyu_awesome_get.api, "preloadHome onExpire");

                    }
                    // Left empty; pre-rendering is done in onSuccess instead.
                    @Override
                    public void preRender(DataSourceResponse<HomeResponseData> response) {

                    }

                }, createHomeCacheCallback(), "preload");
            }
        }).start();
    }

    /**
     * Builds DinamicX views ahead of time for each section that has a "template" object. Entries
     * that are not JSONObject, or have no template, are skipped.
     */
    public void preRenderHomeData(HomeResponseData data) {
        // Iterates a copy, so later changes to the response's own list do not affect this loop.
        List<Serializable> sections = new ArrayList<>(data.container.sections);
        for (Serializable section : sections) {
            if (section instanceof JSONObject) {
                JSONObject sectionObj = (JSONObject) section;
                JSONObject templateObj = sectionObj.getJSONObject("template");
                if (null != templateObj) {
                    DXTemplateItem dxTemplateItem = TemplateUtils.parseTemplate(templateObj).toDXTemplateItem();
                    MtopCache.preloadLog(TAG, Api.mtop_taobao_wireless_home_xianyu_awesome_get.api, "preRenderTemplate=" + dxTemplateItem.name);
                    //提前build view
                    HomeDinamicXCenter.getInstance().getEngine().a(
                            XModuleCenter.getApplication(),
                            dxTemplateItem,
                            sectionObj,
                            -1,
                            null);
                    String sectionBizCode = sectionObj.getString("sectionBizCode");
                    // Group sections with this biz code, matched case-insensitively, also carry
                    // nested entries whose templates are pre-rendered the same way.
                    if ("fish_home_group_v2".equalsIgnoreCase(sectionBizCode)) {
                        JSONArray subList = null;
                        try {
                            // If any level of item, "0", exContent or subList is missing, the
                            // exception is swallowed and subList stays null, so nested rendering
                            // is skipped.
                            subList = sectionObj.getJSONObject("item").getJSONObject("0").getJSONObject("exContent").getJSONArray("subList");
                        } catch (Throwable e) {
                        }
                        if(subList != null) {
                            for (int i = 0; i < subList.size(); i++) {
                                Object subObj = subList.get(i);
                                if (subObj instanceof JSONObject) {
                                    // Sub entries without a readable template are skipped, not
                                    // treated as errors.
                                    JSONObject subObject = null;
                                    try {
                                        subObject = ((JSONObject) subObj).getJSONObject("template");
                                    } catch (Throwable e) {
                                    }
                                    if (null != subObject) {
                                        dxTemplateItem = TemplateUtils.parseTemplate(subObject).toDXTemplateItem();
                                        MtopCache.preloadLog(TAG, "preRenderTemplate=" + dxTemplateItem.name);
                                        //提前build view
                                        HomeDinamicXCenter.getInstance().getEngine().a(
                                                XModuleCenter.getApplication(),
                                                dxTemplateItem,
                                                (JSONObject) subObj,
                                                -1,
                                                null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only on the first call for this instance; later calls just log. The key is not used.
     */
    @Override
    public void shouldSendPreCreateOverSignal(String key) {
        if (preCreateTriggered) {
            MtopCache.preloadLog(TAG, "trigered already.. return");
            return;
        }

        preCreateTriggered = true;
        MtopCache.preloadLog(TAG, "trigered idle signal");
        FishBlink.sFishBlink.canTriggerIdle();

        // Set after the idle trigger and before the idle handler is queued.
        PoplayerInitConfig.homeReady = true;
        // Returning false removes the handler after its first run on the main looper.
        Tools.findMessageQueue(Looper.getMainLooper()).addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                return false;
            }
        });
    }

    /**
     * Once set, this flag is never reset here.
     */
    private boolean preCreateTriggered = false;

}
