/*
 * Adds share-origin query parameters to a link and strips them off again. wrapShareLink appends
 * the scene and channel as given. It appends the scene id and the logged-in user's id only when
 * they are non-empty, and passes both through StaticSafeEncrypt first. doShareLinkProcess
 * recognises a wrapped link by its shareChannel parameter, commits the four origin parameters as a
 * "ShareBack" event through PTBS, and returns the link with the rest of its query. doShareTBS
 * reports an outgoing share as a "Share" event with the scene and source fields of the ShareInfo.
 */
package com.taobao.idlefish.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.share.ShareInfo;
import com.taobao.idlefish.protocol.share.SharePlatform;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the share's origin into a shared link (scene, channel, and the sharer's id and scene id
 * encrypted), reads it back when the app is opened through such a link, and reports shares.
 */
public class ShareLinkWrapper {
    static final String PARAM_SCENE = "shareScene";
    public static final String PARAM_CHANNEL = "shareChannel";
    static final String PARAM_SCENE_ID = "shareSceneId";
    static final String PARAM_USER = "shareUser";

    /**
     * Query parameters already in the link are kept, and the new ones follow them in this order:
     * scene, channel, scene id, user.
     */
    public static String wrapShareLink(Context context, String sceneType, String channel, String link, String sceneId) {
        Uri.Builder builder = Uri.parse(link).buildUpon();
        append(builder, PARAM_SCENE, sceneType);
        append(builder, PARAM_CHANNEL, channel);
        if (!TextUtils.isEmpty(sceneId)) {
            append(builder, PARAM_SCENE_ID, getSceneIdEncrypt(context, sceneId));
        }
        String userId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            append(builder, PARAM_USER, getUtsKShareUserId(userId));
        }
        return builder.build().toString();
    }

    private static void append(Uri.Builder builder, String key, String value) {
        // A null value leaves its key out of the link entirely, so a null scene type or channel
        // simply does not appear.
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }

    public static String getSceneIdEncrypt(Context context, String sceneId) {
        return StaticSafeEncrypt.getDataEncrypt(context, sceneId);
    }

    public static String getUtsKShareUserId(String userId) {
        return StaticSafeEncrypt.getDataEncrypt(XModuleCenter.getApplication(), userId);
    }

    /**
     * The app was opened through a link: its share origin is reported.
     */
    public static void doShareLinkProcess(Intent intent) {
        if (intent != null && intent.getData() != null) {
            doShareLinkProcess(intent.getData().toString());
        }
    }

    /**
     * Reports the share origin the link carries; the link without it.
     */
    public static String doShareLinkProcess(String shareLink) {
        if (TextUtils.isEmpty(shareLink)) {
            return shareLink;
        }
        Uri uri = Uri.parse(shareLink);
        // getQueryParameter throws on an opaque (non-hierarchical) Uri, so such links are returned
        // before it is called. Links without shareChannel also pass through unchanged and report
        // nothing.
        if (!uri.isHierarchical() || uri.getQueryParameter(PARAM_CHANNEL) == null) {
            return shareLink;
        }
        Map<String, String> args = new HashMap<>();
        // clearQuery keeps the scheme, authority, path and fragment; only the parameters that are
        // not share origin are added back below.
        Uri.Builder clean = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            // getQueryParameterNames yields each name once and getQueryParameter returns the first
            // value, so a repeated parameter such as a=1&a=2 comes back as a single a=1.
            String value = uri.getQueryParameter(key);
            if (key.equals(PARAM_SCENE) || key.equals(PARAM_CHANNEL) || key.equals(PARAM_SCENE_ID) || key.equals(PARAM_USER)) {
                args.put(key, value);
            } else {
                clean.appendQueryParameter(key, value);
            }
        }
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("ShareBack", args);
        return clean.build().toString();
    }

    public static void doShareTBS(Context context, ShareInfo shareInfo, SharePlatform platform, String shareIcon) {
        Map<String, String> args = new HashMap<>();
        // A null platform is reported as a null value, while shareIcon is put only when it is
        // given.
        args.put("platform", platform == null ? null : platform.getValue());
        args.put("sceneType", shareInfo.sceneType);
        args.put("sceneId", shareInfo.sceneId);
        args.put("sourcePage", shareInfo.utSourcePage);
        args.put("spm", shareInfo.utSourceSpm);
        if (shareIcon != null) {
            args.put("shareIcon", shareIcon);
        }
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("Share", args);
    }
}
