/*
 * Tells the PopLayer library through local broadcasts that a web page or fragment has loaded. Each
 * sender returns early when PopLayer.a() is null and builds an Intent carrying the event URL or
 * fragment name. It also attaches a parameter string from buildPopParam, which merges the crowd
 * tags from PoplayerConfig into the caller's raw parameter. When the merged string is empty, the
 * raw parameter is sent as is. Exceptions thrown while sending are caught and printed rather than
 * passed to the caller.
 */
package com.taobao.idlefish.webview.poplayer;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.poplayer.PopLayer;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.webview.PPoplayer;
import com.taobao.idlefish.xframework.util.JsonUtils;
import com.taobao.idlefish.xframework.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@FishModule(protocol = "com.taobao.idlefish.protocol.webview.PPoplayer")
public class PoplayerUtils implements PPoplayer {
    /**
     * 发送广播给PopLayer，说明已经加载好 fragment
     * @param context ctx
     * @param fragmentName fragment name
     * @param rawParam para
     */
    @Override
    public void sendBroadcastToFragmentPoplayerByUri(Context context, String fragmentName, String rawParam) {
        try {
            if (PopLayer.a() == null) {
                return;
            }
            Intent it = new Intent("com.alibaba.poplayer.PopLayer.action.FRAGMENT_SWITCH");
            it.putExtra("fragment_name", fragmentName);
            StringBuilder builder = buildPopParam(rawParam);
            // buildPopParam never returns null. An empty result arises when rawParam is null and
            // there are no crowd tags, and then the extra is set to null.
            if (builder == null || builder.length() == 0) {
                it.putExtra("fragment_param", rawParam);
            } else {
                it.putExtra("fragment_param", builder.toString());
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送广播给PopLayer，说明已经加载好网页,判断是不是关于PopLayer事件
     * @param context    context
     * @param rawUrl     url
     */
    @Override
    public void sendBroadcastToPoplayer(Context context, String rawUrl) {
        sendBroadcastToPoplayer(context, rawUrl, null);
    }

    @Override
    public void sendBroadcastToPoplayer(Context context, String rawUrl, String param) {
        // Only URLs beginning with "poplayer" produce a broadcast; all others are ignored. A null
        // rawUrl throws here, outside any try block.
        if (rawUrl.startsWith("poplayer")) {
            Log.d("xxxooo", "2  " + "sendBroadcastToPoplayerByUri");
            sendBroadcastToPoplayerByUri(context, rawUrl, param);
        }
    }

    /**
     * 发送广播给PopLayer，说明已经加载好网页
     *
     * @param context context
     * @param rawUrl  url
     * @param rawParam  param
     */
    @Override
    public void sendBroadcastToPoplayerByUri(Context context, String rawUrl, String rawParam) {
        try {
            if (PopLayer.a() == null) {
                return;
            }
            Intent it = new Intent("com.alibaba.poplayer.PopLayer.action.POP");
            it.putExtra("event", rawUrl);
            StringBuilder builder = buildPopParam(rawParam);
            if (builder == null || builder.length() == 0) {
                it.putExtra("param", rawParam);
            } else {
                it.putExtra("param", builder.toString());
            }
            Log.d("xxxooo", "sendBroadcastToPoplayerByUri  url=" + rawUrl);
            LocalBroadcastManager.getInstance(context).sendBroadcast(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges crowd tags into rawParam. If rawParam parses as a JSON object, the tags are added as
     * a "crowdTags" array and the object is re-serialized. If it does not parse, the raw text is
     * kept and the tag string from list2JsonString is appended after "&". If rawParam is null,
     * only that tag string is used. Example: {"a":1} with tags [x] becomes
     * {"a":1,"crowdTags":["x"]}, and a=1 becomes a=1& followed by the tag string.
     */
    @NonNull
    private StringBuilder buildPopParam(String rawParam) {
        List<String> tags = PoplayerConfig.getInstance().getCrowdTags();
        String tstr = null;
        if (tags != null && tags.size() > 0) {
            tstr = JsonUtils.list2JsonString(tags, "crowdTags");
        }
        StringBuilder builder = new StringBuilder();
        if (rawParam != null) {
            try {
                JSONObject jobj = new JSONObject(rawParam);
                if (tags != null && tags.size() > 0) {
                    jobj.put("crowdTags", new JSONArray(tags));
                }
                builder.append(jobj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                builder.append(rawParam);
                if (tstr != null) {
                    builder.append("&").append(tstr);
                }
            }

        } else if (tstr != null) {
            builder.append(tstr);
        }
        return builder;
    }
}
