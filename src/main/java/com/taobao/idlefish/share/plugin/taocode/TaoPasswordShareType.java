/*
 * Share targets, each with a string value; getEnum maps a value back to its constant and returns
 * null when nothing matches, including for null input.
 */
package com.taobao.idlefish.share.plugin.taocode;

public enum TaoPasswordShareType {
    ShareTypeQQ("QQ"),
    ShareTypeQzone("Qzone"),
    ShareTypeWeixin("Weixin"),
    ShareTypeOther("Other");

    public static TaoPasswordShareType getEnum(String value) {
        for (TaoPasswordShareType v : values())
            if (v.getValue().equals(value)) return v;
        return null;
    }

    private String value;

    TaoPasswordShareType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


    /**
     * Gives the constant name, e.g. ShareTypeQQ, not its value "QQ".
     */
    @Override
    public String toString() {
        return this.name();
    }
}
