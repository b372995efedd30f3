/*
 * Bridges the app's tracking events into BehaviR and BehaviX behavior collection and filters
 * network calls against rules fetched from a server. `init` runs on the main thread after
 * `PUtCollector`. When Omega is enabled, it initializes BehaviX, subscribes to click events,
 * fetches rules, listens for a local broadcast that triggers a refetch, and passes login user ids
 * to BehaviX. Fetched rules split two ways: event rules accumulate in `ruleConfig` and are pushed
 * to BehaviR, while MTOP filters fill `mtopFilters`, which `commitRequest` uses to build a
 * five-field summary of matching calls. Each fetch result clears both caches first.
 */
package com.taobao.fleamarket.business.behavir;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.android.behavir.BehaviR;
import com.taobao.android.behavix.BehaviX;
import com.taobao.fleamarket.business.behavir.protocol.ApiGetRuleConfigRequest;
import com.taobao.fleamarket.business.behavir.protocol.ApiGetRuleConfigResponse;
import com.taobao.fleamarket.business.behavir.protocol.ApiGetRuleConfigResponse.Data.FilterDO;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.callback.LoginCallBack;
import com.taobao.idlefish.protocol.net.IApiCallback;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.tbs.PBehavirCollector;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.tbs.PUtCollector;
import com.taobao.idlefish.protocol.tbs.UtData;
import com.taobao.idlefish.protocol.tbs.UtDataObserver;
import com.taobao.idlefish.ui.util.FishToast;
import com.taobao.idlefish.xframework.util.JsonPath;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@FishModule(protocol = "com.taobao.idlefish.protocol.tbs.PBehavirCollector")
public class BehavirCollectorImpl implements PBehavirCollector, UtDataObserver {

    private static final String TAG = "PBehavirCollector";

    /**
     * 客户端采集分组
     */
    private static final String BIZ_NAME = "fleamarket";

    private static final String SEPARATOR = "@";

    /**
     * 是否对MTOP接口过滤数据模拟上传开关
     */
    private Boolean mtopTriggerEnabled = null;

    /**
     * Stays null until the first filter is added; the key is apiName@apiVersion, so at most one
     * filter exists per API version.
     */
    private TreeMap<String, FilterDO> mtopFilters;

    /**
     * Omega中的埋点规则
     */
    private JSONObject ruleConfig;

    /**
     * Read only in debug builds during `init`, from preference `behavir_on_off`; it gates the
     * match and switch-state toasts.
     */
    private boolean behavirDebug = false;

    /**
     * Kept so `getLoginCallBack` hands out one listener instance.
     */
    private LoginCallBack mLoginCallBack;

    /**
     * Each `commit*` forwarder checks `isOmegaEnabled` at call time and drops the event when it is
     * off. `params` supplies the biz id from key `behavir_biz_id`, and all entries are flattened
     * into key=value strings.
     */
    @Override
    public void commitTap(String ctrlName, String args, Map<String, String> params) {
        if(XModuleCenter.moduleForProtocol(PUtCollector.class).isOmegaEnabled()){
            BehaviR.a().commitNewTap(ctrlName, args, getBizId(params), getTrackParams(params));
        }
    }

    @Override
    public void commitEnter(String spm, Object page, Map<String, String> params) {
        if(XModuleCenter.moduleForProtocol(PUtCollector.class).isOmegaEnabled()){
            BehaviR.a().commitEnter(spm, getBizId(params), page, getTrackParams(params));
        }
    }

    @Override
    public void commitLeave(String spm, Object page, Map<String, String> params) {
        if(XModuleCenter.moduleForProtocol(PUtCollector.class).isOmegaEnabled()){
            BehaviR.a().commitLeave(spm, getBizId(params), page, getTrackParams(params));
        }
    }

    @Override
    public void commitCustomRequest(String page, String arg, String args, Map<String, String> params) {
        if(XModuleCenter.moduleForProtocol(PUtCollector.class).isOmegaEnabled()){
            BehaviR.a().commitRequest(page, arg, getBizId(params), getTrackParams(params));
        }
    }

    /**
     * The order matters: BehaviX is initialized before the observer, rule fetch, receiver and
     * login hooks are set up. Nothing beyond the debug flag happens when Omega is disabled.
     */
    @ModuleInit(phase = "common", initDepends = "com.taobao.idlefish.protocol.tbs.PUtCollector", thread = "main")
    public void init(Application context) {
        if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()){
            SharedPreferences config = XModuleCenter.getApplication().getSharedPreferences("OmegaConfig", Context.MODE_PRIVATE);
            behavirDebug = config.getBoolean("behavir_on_off", false);
        }
        if(XModuleCenter.moduleForProtocol(PUtCollector.class).isOmegaEnabled()){
            // 初始化BehaviX
            BehaviX.a().initialize(context, BIZ_NAME, XModuleCenter.moduleForProtocol(PEnv.class).getTtid());
            // 注册UT事件观察者，接收2101事件
            List<Integer> eventList = new ArrayList<>();
            // Only the click event id is subscribed, so `onReceiveUtData` sees no other event
            // types.
            eventList.add(PTBS.EVENT_ID_CLICK);
            XModuleCenter.moduleForProtocol(PUtCollector.class).addObserver(this, eventList);
            // 拉取规则配置
            fetchRuleConfig();
            // 初始化广播接收器
            registerNotifyReceiver();
            // Covers a user already logged in at startup; later logins reach BehaviX through the
            // registered callback instead.
            if(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo() != null){
                BehaviX.a().fK(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId());
            }
            XModuleCenter.moduleForProtocol(PLogin.class).getLoginOperation().registerLoginListener(getLoginCallBack());
        }
    }


    /**
     * 触屏事件观察者回调
     */
    @Override
    public void onReceiveUtData(UtData data) {
        if (data == null) {
            return;
        }
        if (PTBS.EVENT_ID_CLICK == data.eventId) {
            // The call goes through the module center's `PBehavirCollector` rather than `this`, so
            // the Omega check in `commitTap` still applies. The UT page, `arg1` and args map
            // become the ctrl name, args and params.
            XModuleCenter.moduleForProtocol(PBehavirCollector.class).commitTap(data.page, data.arg1, data.args);
        }
    }

    /**
     * 按Mtop过滤规则匹配接口并上报
     * @param apiName 接口方法名
     * @param apiVersion 接口版本信息
     * @param reqData 请求参数整体
     * @param resData 返回值整体
     */
    @Override
    public void commitRequest(String apiName, String apiVersion, String reqData, String resData) {
        // Reports only when the trigger switch is on and at least one filter exists; the filter is
        // looked up by the same apiName@apiVersion key that `addMtopFilter` builds.
        if (isMtopTriggerEnabled() && mtopFilters != null && mtopFilters.size() != 0) {

            FilterDO filter = mtopFilters.get(apiName + SEPARATOR + apiVersion);
            if (filter != null) {

                if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()&&behavirDebug) {
                    FishToast.showShort(XModuleCenter.getApplication(), "匹配MTOP:" + apiName);
                }

                JSONObject ret = JSONObject.parseObject(resData);

                // The five fixed slots are api, version, the response `ret` array, the filtered
                // request fields and the filtered response data.
                String[] map = new String[5];
                map[0] = "api=" + apiName;
                map[1] = "v=" + apiVersion;
                map[2] = "ret=" + ret.getJSONArray("ret");
                // 拼装请求参数
                if (filter.reqParamsFilter != null && filter.reqParamsFilter.size() > 0) {
                    JSONObject res = new JSONObject();
                    JSONObject req = JSONObject.parseObject(reqData);
                    for (String s : filter.reqParamsFilter) {
                        if (!TextUtils.isEmpty(s)) {
                            // Each filter path is read from the whole request JSON, and its dots
                            // become `@` in the output key, e.g. path `item.id` yields key
                            // `item@id`.
                            res.put(s.replace('.', '@'), new JsonPath(s).read(req));
                        }
                    }
                    map[3] = "req=" + res;
                } else {
                    map[3] = "req={}";
                }
                // 拼装返回值
                if (filter.resDataFilter != null && filter.resDataFilter.size() > 0) {
                    JSONObject res = new JSONObject();
                    // Response filter paths are resolved against the response's `data` object, not
                    // against the full response.
                    JSONObject data1 = ret.getJSONObject("data");
                    for (String s : filter.resDataFilter) {
                        if (!TextUtils.isEmpty(s)) {
                            res.put(s.replace('.', '@'), new JsonPath(s).read(data1));
                        }
                    }
                    map[4] = "data=" + res.toJSONString();
                } else {
                    map[4] = "data={}";
                }
                // Matched calls are reported under page `Page_xyMtop` with the API name and no biz
                // id.
                BehaviR.a().commitRequest("Page_xyMtop", apiName, null, map);
            }
        }
    }

    /**
     * 请求规则服务端全量规则
     */
    private void fetchRuleConfig() {
        // Called from `init` and from every notify broadcast; each call asks for the full rule set
        // rather than a delta.
        ApiGetRuleConfigRequest request = new ApiGetRuleConfigRequest();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new IApiCallback<ApiGetRuleConfigResponse>() {

            @Override
            public void onSuccess(ApiGetRuleConfigResponse response) {
                // 清空缓存
                clearCaches();
                List<ApiGetRuleConfigResponse.Data.RuleDO> ruleList = response.getData().ruleList;
                if (ruleList != null && !ruleList.isEmpty()) {
                    for (ApiGetRuleConfigResponse.Data.RuleDO data : ruleList) {
                        // Only enabled rules are used: type 1 becomes an event rule, type 2 an
                        // MTOP filter, and other types are skipped.
                        if (data.enable == 1) {
                            switch (data.ruleType) {
                                case 1:
                                    addRuleConfig(data.rule);
                                    break;
                                case 2:
                                    addMtopFilter(data.rule);
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // 清空缓存
                clearCaches();
            }
        });
    }

    /**
     * 注册广播接收器
     */
    private void registerNotifyReceiver() {
        // 初始化广播接收器，更新规则配置
        IntentFilter intentFilter = new IntentFilter("com.taobao.android.behavir.notify");
        // Registered through `LocalBroadcastManager`, so only in-process broadcasts with this
        // action reach it; each one triggers a full refetch.
        LocalBroadcastManager.getInstance(XModuleCenter.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetchRuleConfig();
            }
        }, intentFilter);
    }

    private void clearCaches() {
        // Nulling `ruleConfig` makes the next `addRuleConfig` start a fresh object, while
        // `mtopFilters` is emptied but kept.
        ruleConfig = null;
        if (mtopFilters != null) {
            mtopFilters.clear();
        }
    }

    @Override
    public void addRuleConfig(String rule) {
        // Empty or unparsable rules are ignored silently. A valid rule is appended to the
        // `BHRConfigEventRuleKey` array, and the whole accumulated config goes to `BehaviR.a().aE`
        // after every addition, so after three rules the third call carries all three.
        if (TextUtils.isEmpty(rule)) {
            return;
        }
        JSONObject data = null;
        try {
            data = JSONObject.parseObject(rule);
        } catch (Exception e) {
            // ignore
        }

        if(data != null) {
            if (ruleConfig == null) {
                ruleConfig = new JSONObject();
            }
            // 添加规则
            JSONArray jsonArray = ruleConfig.getJSONArray("BHRConfigEventRuleKey");
            if (jsonArray == null) {
                jsonArray = new JSONArray();
                ruleConfig.put("BHRConfigEventRuleKey", jsonArray);
            }
            jsonArray.add(data);
            try {
                BehaviR.a().aE(ruleConfig.toString(), BIZ_NAME);
            } catch (Exception e) {
                // Failures from `aE` are swallowed and only toasted in debug builds.
                if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                    FishToast.showShort(XModuleCenter.getApplication(), "发生异常！");
                }
            }
        }
    }

    @Override
    public void addMtopFilter(String rule) {
        // Empty or unparsable input is dropped. A later filter with the same apiName@apiVersion
        // replaces the earlier one in the map.
        if (TextUtils.isEmpty(rule)) {
            return;
        }
        FilterDO data = null;
        try {
            data = JSONObject.parseObject(rule, FilterDO.class);
        } catch (Exception e) {
            // ignore
        }
        if(data != null) {
            if (mtopFilters == null) {
                mtopFilters = new TreeMap<>();
            }
            mtopFilters.put(data.apiName + SEPARATOR + data.apiVersion, data);
        }
    }

    /**
     * 获取控制Mtop是否过滤数据模拟上传的开关
     *
     * @return 是否开启
     */
    private boolean isMtopTriggerEnabled() {
        // The first call reads `enable_omega_mtop_trigger` from preference file `omega_on_off`
        // (default true) and caches it. It then requests the remote value of the same key, and the
        // callback re-reads the local preference into the cache. Because the cache is then
        // non-null, this path normally runs once.
        if (mtopTriggerEnabled != null) {
            return mtopTriggerEnabled;
        }
        try {
            SharedPreferences sharedPreferences = XModuleCenter.getApplication().getSharedPreferences("omega_on_off", Context.MODE_PRIVATE);
            mtopTriggerEnabled = sharedPreferences.getBoolean("enable_omega_mtop_trigger", true);

            if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug() && behavirDebug) {
                FishToast.showShort(XModuleCenter.getApplication(), "Mtop采集缓存开关配置：" + mtopTriggerEnabled);
            }

            XModuleCenter.moduleForProtocol(PRemoteConfigs.class).fetchValue("android_switch_high", "enable_omega_mtop_trigger", null,
                    new PRemoteConfigs.RequestCallback() {
                        @Override
                        public void onSuccess(boolean changed) {
                            mtopTriggerEnabled = sharedPreferences.getBoolean("enable_omega_mtop_trigger", true);
                            if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug() && changed) {
                                FishToast.showShort(XModuleCenter.getApplication(), "Mtop采集关闭开关已经被修改：" + mtopTriggerEnabled);
                            }
                        }
                    });
        } catch (Throwable e) {
            if(XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                // In debug builds any throwable is rethrown; in release builds this call reports
                // the trigger as enabled.
                throw e;
            } else {
                return true;
            }
        }
        return mtopTriggerEnabled;
    }

    /**
     * Returns null for a null or empty map; otherwise one key=value string per entry in map
     * iteration order, e.g. {a=1, b=2} gives ["a=1", "b=2"].
     */
    private static String[] getTrackParams(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            List<String> arrayList = new ArrayList<>();
            String[] result = new String[params.size()];
            for (Map.Entry<String, String> next : params.entrySet()) {
                if (next != null) {
                    arrayList.add(next.getKey() + "=" + next.getValue());
                }
            }
            return arrayList.toArray(result);
        }
        return null;
    }

    private static String getBizId(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            // Null when params is null or empty, or when it has no `behavir_biz_id` entry.
            return params.get("behavir_biz_id");
        }
        return null;
    }

    /**
     * Created once and reused, so every call returns the same listener instance; on each login
     * success it reads the current user id and passes it to `BehaviX.a().fK`.
     */
    private LoginCallBack getLoginCallBack(){

        if(mLoginCallBack == null){
            mLoginCallBack = new LoginCallBack(){

                @Override
                public void onSuccess() {
                    // 登录成功后, 需要调用此方法, 切换用户
                    BehaviX.a().fK(XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId());
                }
            };
        }
        return mLoginCallBack;
    }


}
