/*
 * Serializable set of share inputs: a scene type, the id of the shared thing, an image, the
 * original URL and pass-through extras. isInSceneType tells whether a string is one of the scene
 * constants, and getShareUrl derives an in-app link when the caller gave none. MessageType maps
 * each message kind to its string.
 */
package com.taobao.idlefish.protocol.share;

import com.taobao.idlefish.xframework.util.StringUtil;

import java.io.Serializable;

public class ShareParams implements Serializable {
    //share sceneType
    public static final String ACTIVITY = "activity"; //活动分享
    public static final String DETAIL = "detail";    //详情页分享
    public static final String MYPAGE = "mypage";   //个人主页
    public static final String FISHPOOL = "fishpool"; //鱼塘
    public static final String APP = "app"; //app分享
    public static final String TB_LIVE = "tblive"; //闲鱼直播
    public static final String FAQ = "faq"; //客服页面
    public static final String RECALL_SMS = "recallSMS"; //短信召回
    public static final String UNKNOWN = "unknown";  //兼容老分享业务逻辑
    public static final String IDLE_TREND = "idletrend";  //动态分享
    public static final String COMMUNITY_NOTE = "communityNote";  //社区笔记分享
    public static final String COMMUNITY_TOPIC = "communityTopic";  //社区话题分享
    public static final String WINDMILL = "windmill";  //风车分享

    /**
     * 分享场景，必填
     **/
    public String sceneType = UNKNOWN;

    /**
     * 详情页分享该字段为商品id,活动ID为活动id,鱼塘ID为鱼塘id
     **/
    public String sceneId;

    /**
     * 分享图地址
     */
    public String image;
    /**
     * 原文链接
     **/
    public String oriUrl;

    public String contentType;

    /**
     * 鱼塘ID
     **/
    public String fishPoolId;

    /**
     * 业务方分享上报时透传的内容 格式任选
     **/
    public String extra;

    /**
     * 处理扩展属性
     **/
    public String extraParams;

    //分享消息类型
    public enum MessageType {
        //文本消息
        TEXT("text"),
        //图片消息
        IMAGE("img"),
        //多媒体消息
        MEDIA("media"),
        //分享网页
        WEBPAGE("webpage"),
        //无类型
        OTHER("other");

        /**
         * Each constant's string, returned by getValue.
         */
        private String value;

        MessageType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static boolean isInSceneType(String type) {
        // Null or empty input returns false before any comparison.
        if (StringUtil.isEmpty(type)) {
            return false;
        }
        // Matches against each of the thirteen scene constants, including UNKNOWN, and any other
        // string, such as "shop", returns false.
        if (StringUtil.isEqual(type, ACTIVITY) || StringUtil.isEqual(type, DETAIL)
                || StringUtil.isEqual(type, MYPAGE) || StringUtil.isEqual(type, FISHPOOL)
                || StringUtil.isEqual(type, APP) || StringUtil.isEqual(type, TB_LIVE)
                || StringUtil.isEqual(type, FAQ) || StringUtil.isEqual(type, UNKNOWN)
                || StringUtil.isEqual(type, ShareParams.RECALL_SMS)
                || StringUtil.isEqual(type, ShareParams.IDLE_TREND)
                || StringUtil.isEqual(type, ShareParams.COMMUNITY_NOTE)
                || StringUtil.isEqual(type, ShareParams.COMMUNITY_TOPIC)
                || StringUtil.isEqual(type, ShareParams.WINDMILL)) {
            return true;
        }
        return false;
    }

    /**
     * A non-empty link is returned unchanged, and a link is derived from sceneType and id only
     * when it is empty.
     */
    public static String getShareUrl(String link, String sceneType, String id) {
        String oriUrl = link;
        if (StringUtil.isEmpty(link)) {
            // With both link and sceneType empty, the empty or null link itself comes back.
            if (StringUtil.isEmpty(sceneType)) {
                return oriUrl;
            }
            // The home link is the fallback for every scene without its own branch, including
            // unrecognized strings.
            oriUrl = "fleamarket://home";
            if (StringUtil.isEqual(sceneType, ShareParams.ACTIVITY)) {
            } else if (StringUtil.isEqual(sceneType, ShareParams.DETAIL)) {
                // sceneType "detail" with id "42" yields the item link ending in "?id=42", and a
                // null id yields "id=null".
                oriUrl = "fleamarket://item?" + "id=" + id;
            } else if (StringUtil.isEqual(sceneType, ShareParams.MYPAGE)) {
                // The personal-page link carries the id under userid rather than id.
                oriUrl = "fleamarket://personalPage?" + "userid=" + id;
            } else if (StringUtil.isEqual(sceneType, ShareParams.FISHPOOL)) {
                oriUrl = "fleamarket://fishpond?" + "id=" + id;
            } else if (StringUtil.isEqual(sceneType, ShareParams.APP)) {
            } else if (StringUtil.isEqual(sceneType, ShareParams.TB_LIVE)) {
            } else if (StringUtil.isEqual(sceneType, ShareParams.FAQ)) {
            } else if (StringUtil.isEqual(sceneType, ShareParams.RECALL_SMS)) {
                oriUrl = "fleamarket://home";
            }
        }
        return oriUrl;
    }

}
