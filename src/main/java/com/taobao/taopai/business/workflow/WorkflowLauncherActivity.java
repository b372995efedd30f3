/*
 * Launcher activity that turns an incoming taopai intent into a concrete in-app page URI, starts
 * that page, and hands the page's result back to its own caller. onCreate calls launchFromIntent.
 * That method either sends record scenes straight to the record page or asks resolveEntryUri to
 * pick an entrance. The choice uses remote config switches, the controller adapter and a
 * per-device percentage rollout. The static controllerAdapter is shared state: resolveEntryUri
 * obtains it and releases it, together with TPControllerInstance, before returning, and onCreate
 * releases it if resolution throws. startEntryIntent then reuses the original intent so its extras
 * travel on.
 */
package com.taobao.taopai.business.workflow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.taopai.business.bizrouter.ITPControllerAdapter;
import com.taobao.taopai.business.bizrouter.TPControllerInstance;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.util.MD5Utils;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.UriSupport;
import com.taobao.taopai.logging.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowLauncherActivity extends Activity {
    private static final String DEGRADE_PARAM_KEY = "taopai_degrade";
    private static final String TAG = "WorkflowEntryPoint";
    /**
     * Set at the start of resolveEntryUri and nulled once resolution finishes or fails, so it is
     * only non-null during a single resolution.
     */
    private static ITPControllerAdapter controllerAdapter;

    /**
     * One element of the remote intercept config: a scene name plus key/value pairs that either
     * force the degraded record page or are added as query parameters to the resolved entry.
     */
    public static class InterceptData {
        /**
         * An element with this scene name applies to every scene, not only to the one equal to
         * sceneType.
         */
        public static String ALL_SCENES = "all";
        private String bizSence;
        private List<ValuesBean> values;

        public static class ValuesBean {
            private String key;
            private String value;

            public String getKey() {
                return this.key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getValue() {
                return this.value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }

        public List<ValuesBean> getValues() {
            return this.values;
        }

        public String getBizScene() {
            return this.bizSence;
        }

        public void setBizScene(String bizSence) {
            this.bizSence = bizSence;
        }

        public void setValues(List<ValuesBean> values) {
            this.values = values;
        }
    }

    /**
     * Precedence is degrade config first, then the graph-structure path when the adapter reports
     * isGrapStructure, else a direct entrance lookup with image-edit and defaultpublish fallbacks.
     * Returns null when no entrance URL is found. Throws on malformed JSON config or a non-numeric
     * percentage, which onCreate catches.
     */
    @Nullable
    private static Uri resolveEntryUri(Activity activity, @NonNull String sceneType, Uri intentData) throws Exception {
        controllerAdapter = TPControllerInstance.getAdapter(activity);
        String groupValue;
        Map<String, String> params = UriSupport.getQueryParams(intentData);
        boolean isDegrade = false;
        String degradeConfig = OrangeUtil.getInterceptLaunchData();
        List<InterceptData> interceptDataList;
        // Config elements are scanned in order and the pairs of every matching element are merged
        // into params, so a later element's value for the same key replaces an earlier one.
        if (!TextUtils.isEmpty(degradeConfig)) {
            interceptDataList = JSONArray.parseArray(degradeConfig, InterceptData.class);
            if (interceptDataList != null && interceptDataList.size() > 0) {
                for (int i = 0; i < interceptDataList.size(); i++) {
                    if (sceneType.equals(interceptDataList.get(i).getBizScene()) || InterceptData.ALL_SCENES.equals(interceptDataList.get(i).getBizScene())) {
                        List<InterceptData.ValuesBean> degradeInfos = interceptDataList.get(i).getValues();
                        if (degradeInfos != null && degradeInfos.size() > 0) {
                            for (InterceptData.ValuesBean value : degradeInfos) {
                                // Only the exact pair taopai_degrade=1 sets the degrade flag, and
                                // later pairs cannot clear it. Any other pair, including
                                // taopai_degrade with a different value, becomes a query
                                // parameter.
                                if (DEGRADE_PARAM_KEY.equals(value.key) && "1".equals(value.value)) {
                                    isDegrade = true;
                                } else {
                                    params.put(value.key, value.value);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Degrade overrides every other route; params still carry the config pairs, but the
        // adapter is not asked for an entrance.
        if (isDegrade) {
            groupValue = PageUrlConstants.degradeRecordUrl;
        } else if (controllerAdapter.isGrapStructure()) {
            groupValue = sceneType;
            // The group name is only rewritten when the adapter has no entrance registered for the
            // scene itself; otherwise sceneType is used unchanged.
            if (TextUtils.isEmpty(controllerAdapter.getEntranceInternal(activity, sceneType))) {
                String workFlowGroupNew = OrangeUtil.getNewWorkflowList();
                // In the new workflow list, "*" sends every device to the new group and "-" sends
                // every device to the old one. Anything else is parsed as a JSON array of
                // "bizScene|percent" strings.
                if (workFlowGroupNew.equals("*")) {
                    groupValue = sceneType.equals("imageEdit") ? "imageEditNew" : "defaultpublish";
                } else if (workFlowGroupNew.equals("-")) {
                    groupValue = sceneType.equals("imageEdit") ? "imageEditOld" : "olddefaultpublish";
                } else {
                    boolean inScope = false;
                    for (String workFlowGroupItem : JSON.parseArray(workFlowGroupNew, String.class)) {
                        // Only entries whose prefix equals the incoming biz_scene plus "|" are
                        // considered, and the first one that puts the device in scope stops the
                        // loop.
                        if (workFlowGroupItem.startsWith(intentData.getQueryParameter("biz_scene") + "|")) {
                            String[] split = workFlowGroupItem.split("\\|");
                            // Hashing the scene with the device id gives each device a stable
                            // bucket per scene. The loop divides by 10 until the value is at most
                            // 100, e.g. 73214 -> 7321 -> 732 -> 73. The device is in scope when
                            // that bucket is at most the percent, so "feed|30" rejects 73 and
                            // "feed|80" accepts it.
                            long devId = MD5Utils.hashToLong(split[0] + UTUtdid.instance(activity).getValue());
                            while (devId > 100) {
                                devId /= 10;
                            }
                            if (devId <= Integer.parseInt(split[1])) {
                                inScope = true;
                                break;
                            }
                        }
                    }
                    if (inScope) {
                        groupValue = sceneType.equals("imageEdit") ? "imageEditNew" : "defaultpublish";
                    } else {
                        groupValue = sceneType.equals("imageEdit") ? "imageEditOld" : "olddefaultpublish";
                    }
                }
            }
            // The chosen group name is both looked up as an entrance and passed on as the scene
            // query parameter, so the target page receives the group it was launched as.
            String trimType = groupValue;
            String activityUrl = controllerAdapter.getEntranceInternal(activity, trimType);
            params.put("scene", trimType);
            groupValue = activityUrl;
        } else {
            // In the non-graph path an empty lookup triggers fallbacks. imageEdit chooses directly
            // between the two image edit URLs, and any other scene routes to the defaultpublish
            // entrance.
            groupValue = controllerAdapter.getEntranceInternal(activity, sceneType);
            if (TextUtils.isEmpty(groupValue)) {
                if (sceneType.equals("imageEdit")) {
                    boolean enable = false;
                    String workFlowGroup = OrangeUtil.getNewWorkflowList();
                    if (workFlowGroup.equals("*")) {
                        groupValue = PageUrlConstants.newImageEditUrl;
                    } else if (workFlowGroup.equals("-")) {
                        groupValue = PageUrlConstants.imageEditFallbackUrl;
                    } else {
                        for (String workFlowGroupItem : JSON.parseArray(workFlowGroup, String.class)) {
                            if (workFlowGroupItem.startsWith(intentData.getQueryParameter("biz_scene") + "|")) {
                                String[] split = workFlowGroupItem.split("\\|");
                                long devId = MD5Utils.hashToLong(split[0] + UTUtdid.instance(activity).getValue());
                                while (devId > 100) {
                                    devId /= 10;
                                }
                                // There is no break here, so enable becomes true if any matching
                                // entry puts the device in scope, and later entries cannot reset
                                // it.
                                if (devId <= Integer.parseInt(split[1])) {
                                    enable = true;
                                }
                            }
                        }
                        if (enable) {
                            groupValue = PageUrlConstants.newImageEditUrl;
                        } else {
                            groupValue = PageUrlConstants.imageEditFallbackUrl;
                        }
                    }
                } else {
                    groupValue = controllerAdapter.getEntranceInternal(activity, "defaultpublish");
                    params.put("scene", "defaultpublish");
                }
            }
        }
        // The adapter and the controller instance are released before the URI is built, on every
        // path that does not throw, including a null result.
        if (controllerAdapter != null) {
            controllerAdapter.destroySelf();
            controllerAdapter = null;
        }
        TPControllerInstance.destroyInstance();
        if (TextUtils.isEmpty(groupValue)) {
            return null;
        }
        // Entrance URLs may be relative: a missing authority or scheme is taken from the incoming
        // intent's data. All collected params are then appended after any query the URL already
        // has.
        Uri uri = Uri.parse(groupValue);
        Uri.Builder builder = uri.buildUpon();
        if (TextUtils.isEmpty(uri.getAuthority())) {
            builder.authority(intentData.getAuthority());
        }
        if (TextUtils.isEmpty(uri.getScheme())) {
            builder.scheme(intentData.getScheme());
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build();
    }

    /**
     * Reuses the incoming intent so its extras and flags carry over. Clearing the component and
     * setting the package makes the data Uri resolve only inside this app. A null Uri starts
     * nothing and finishes the activity.
     */
    private static void startEntryIntent(Activity activity, Uri entryUri, @NonNull Intent intent) {
        if (entryUri != null) {
            intent.setComponent(null);
            intent.setPackage(activity.getPackageName());
            intent.setData(entryUri);
            activity.startActivityForResult(intent, 0);
        } else {
            activity.finish();
        }
    }

    /**
     * Returns null for a null Uri. A name repeated in the query keeps only its first value,
     * because Uri.getQueryParameter returns the first occurrence.
     */
    public static Map<String, String> parseQueryParams(Uri uri) {
        if (uri == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }

    /**
     * Record scenes, meaning a non-empty biz_scene that OrangeUtil.isRecordScene accepts, bypass
     * resolveEntryUri and the adapter. They go to the record page carrying all incoming query
     * parameters, with scheme and authority borrowed the same way. Every other intent is resolved
     * by scene, and exceptions propagate to onCreate.
     */
    private static void launchFromIntent(@NonNull Activity activity, @NonNull Intent intent) throws Exception {
        Uri entryUri;
        Uri intentData = intent.getData();
        String scene = TaopaiParams.getScene(intentData);
        String bizScene = intentData.getQueryParameter("biz_scene");
        if (TextUtils.isEmpty(bizScene) || !OrangeUtil.isRecordScene(bizScene)) {
            entryUri = resolveEntryUri(activity, scene, intentData);
        } else {
            Map<String, String> params = UriSupport.getQueryParams(intentData);
            Uri url = Uri.parse(PageUrlConstants.tpRecordUrl);
            Uri.Builder newUrlBuilder = url.buildUpon();
            if (TextUtils.isEmpty(url.getAuthority())) {
                newUrlBuilder.authority(intentData.getAuthority());
            }
            if (TextUtils.isEmpty(url.getScheme())) {
                newUrlBuilder.scheme(intentData.getScheme());
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                newUrlBuilder.appendQueryParameter(e.getKey(), e.getValue());
            }
            entryUri = newUrlBuilder.build();
        }
        startEntryIntent(activity, entryUri, intent);
    }

    /**
     * Request code 0 is the only one ever started, so any result is forwarded unchanged to this
     * activity's caller. The launcher then finishes so it does not stay in the back stack.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    /**
     * Launches only on first creation; a recreated activity with saved state already started its
     * entry page, and starting again would open a duplicate. On failure the error is logged and
     * the adapter is released here, because resolveEntryUri skips its own cleanup when it throws.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                launchFromIntent(this, getIntent());
            } catch (Exception e) {
                Log.e(TAG, "failed to match entry point", e);
                if (controllerAdapter != null) {
                    controllerAdapter.destroySelf();
                    controllerAdapter = null;
                    TPControllerInstance.destroyInstance();
                }
            }
        }
    }
}
