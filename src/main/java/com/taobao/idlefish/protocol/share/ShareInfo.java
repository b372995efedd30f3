/*
 * Share content built from ShareParams plus title, text, image path, token text parts and source
 * flags. init copies the inherited fields and returns this for chaining.
 */
package com.taobao.idlefish.protocol.share;

public class ShareInfo extends ShareParams {

    /**
     * Not final, so it can be reassigned, and channelType takes its current value each time an
     * instance is created.
     */
    public static String CHANNEL_TYPE_TAOCODE = "taocode";
    public String title;
    public String link;
    public String text;
    public String imagePath;
    public String taocodeHead;
    public String taocodePrefix;
    public String taocodeSubfix;
    public boolean showTaocodeShortLink;
    // from qq
    public boolean isFromQQ;
    public boolean blockadeQQAppId;
    // from weixin
    public boolean isFromWeixin;
    public boolean blockadeWxAppId;
    public boolean isFromQRCode;

    public String channelType = CHANNEL_TYPE_TAOCODE;

    public String utSourcePage;
    public String utSourceSpm;

    public ShareInfo init(ShareParams shareParams) {
        this.sceneId = shareParams.sceneId;
        this.sceneType = shareParams.sceneType;
        this.image = shareParams.image;
        this.oriUrl = shareParams.oriUrl;
        // link starts as the original URL, so a later setting of link overrides it while oriUrl
        // keeps the source.
        this.link = shareParams.oriUrl;
        this.contentType = shareParams.contentType;
        this.fishPoolId = shareParams.fishPoolId;
        this.extra = shareParams.extra;
        this.extraParams = shareParams.extraParams;
        return this;
    }


}
