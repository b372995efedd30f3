/*
 * Share targets, each with a string value that equals its name except for DingTalk. toString
 * returns the constant name, not that value.
 */
package com.taobao.idlefish.protocol.share;

public enum SharePlatform {
    Weibo("Weibo"),
    Weixin("Weixin"),
    WeixinFriend("WeixinFriend"),
    QQ("QQ"),
    Qzone("Qzone"),
    SMS("SMS"),
    Copy("Copy"),
    Alipay("Alipay"),
    QRCode("QRCode"),
    /**
     * The value differs from the name in case, so getValue and toString give different strings
     * here.
     */
    DingTalk("Dingtalk"),
    TaoCode("TaoCode"),
    Xianyu("Xianyu"),
    Feiliao("Feiliao"),
    SavePic("SavePic");

    private String value;

    SharePlatform(String v) {
        this.value = v;
    }

    @Override
    public String toString() {
        return this.name();
    }

    public String getValue() {
        return this.value;
    }
}
